package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

public final class ListMapper extends ListUtils {
    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    public static ArrayList mapList(Dispatcher2 dispatcher, final ArrayList args) {

        final List list = (List) ListUtils.getChecked(args, 0, List.class);
        final Mapper mapper = (Mapper) ListUtils.getChecked(args, 1, Mapper.class);
        List<Object> resArgs = new ArrayList<Object>();
        if (args.size() > 2) {
            if (args.get(2) instanceof Dispatcher2) {
                dispatcher = (Dispatcher2) ListUtils.getChecked(args, 2, Dispatcher2.class);
                if (args.size() > 3) {
                    resArgs = new ArrayList<Object>(args.subList(3, args.size()));
                }
            } else {
                resArgs = new ArrayList<Object>(args.subList(2, args.size()));
            }
        }
        ArrayList<Object> res = new ArrayList<Object>();
        for (int index = 0; index < list.size(); index++) {
            // each element is passed to the mapper as its first argument
            resArgs.add(0, list.get(index));
            AdSettings adSettings = dispatcher.adSettings;
            res.add(mapper.map(adSettings, adSettings.adSetsKey, dispatcher, resArgs).value);
            resArgs.remove(0);
        }
        return res;
    }

}
