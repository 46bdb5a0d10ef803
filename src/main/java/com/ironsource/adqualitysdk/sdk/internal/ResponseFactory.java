package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory that builds {@link BaseTask} instances from a heterogeneous args list and extracts delay.
 */
public final class ResponseFactory extends ListUtils {
    static {
        StringFog.decrypt(
                "",
                "");
        StringFog.decrypt(
                "",
                "");
        StringFog.decrypt(
                "",
                "");
        StringFog.decrypt(
                "",
                "");
        StringFog.decrypt(
                "",
                "");
        StringFog.decrypt(
                "",
                "");
        StringFog.decrypt(
                "",
                "");
    }

    /**
     * Returns the task at {@code args[0]}, or builds a {@link ResponseTask} from the args.
     *
     * @param dispatcher dispatcher passed to the new task
     * @param settings   settings passed to the new task
     * @param args       heterogeneous argument list
     * @return a task
     */
    public static BaseTask createRequest(Dispatcher2 dispatcher, AdSettings settings, ArrayList args) {

        if (isValidAt(args, 0, BaseTask.class)) {
            return (BaseTask) getChecked(args, 0, BaseTask.class);
        } else {
            final Mapper error = (Mapper) getChecked(args, 0, Mapper.class);
            final List list = args.size() > 2 ? getList(args, 2) : getList(args, 1);
            return new ResponseTask(list, error, settings, dispatcher);
        }
    }

    /**
     * Extracts the requested delay from args.
     * <p>
     * Priority:
     * <ol>
     *   <li>{@code args[1]} if present & typed as {@code Integer}</li>
     *   <li>{@code args[2]} if present</li>
     *   <li>0 if not provided</li>
     * </ol>
     *
     * @param args argument list
     * @return delay (0 if unspecified)
     */
    public static long getDelay(ArrayList args) {

        final int delay;
        if (args.size() > 1 && isValidAt(args, 1, Integer.class)) {
            delay = (Integer) getChecked(args, 1, Integer.class);
        } else if (args.size() > 2) {
            delay = (Integer) getChecked(args, 2, Integer.class);
        } else {
            return 0;
        }

        return delay;
    }
}
