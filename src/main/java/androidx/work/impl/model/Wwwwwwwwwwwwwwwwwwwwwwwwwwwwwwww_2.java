/*
 * Static helpers that read or delete a SystemIdInfo row through a SystemIdInfoDao, keyed by the
 * work spec id and generation taken from a WorkGenerationalId. The upper pair of methods forward
 * to the lower pair, which unpack the id before calling the DAO.
 */
package androidx.work.impl.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SystemIdInfoDao dao, WorkGenerationalId id) {
        Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(dao, id);
    }

    public static SystemIdInfo Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SystemIdInfoDao dao, WorkGenerationalId id) {
        return Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(dao, id);
    }

    /**
     * The result is annotated nullable, so callers must handle a null row.
     */
    @Nullable
    public static SystemIdInfo Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SystemIdInfoDao dao, @NotNull WorkGenerationalId id) {
        return dao.getSystemIdInfo(id.getWorkSpecId(), id.getGeneration());
    }

    public static void Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SystemIdInfoDao dao, @NotNull WorkGenerationalId id) {
        dao.removeSystemIdInfo(id.getWorkSpecId(), id.getGeneration());
    }

}
