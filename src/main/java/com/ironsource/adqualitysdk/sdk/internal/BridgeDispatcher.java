package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class BridgeDispatcher extends AbstractEventTracker implements Invocable {

    public static final String SET_MODE_KEY = StringFog.decrypt("", "");
    public static final String SET_TARGET_KEY = StringFog.decrypt("", "");
    public static final String ADD_TARGET_KEY = StringFog.decrypt("", "");
    public static final String SET_ENABLED_KEY = StringFog.decrypt("",
            "");
    public final AdapterState state;

    {
        state = new AdapterState();
    }

    @Override
    public final Object invoke(Dispatcher2 context, String key, ArrayList args, CallContext callContext,
                               AdSettings settings) {
        try {
            // Dispatch by method name; the hash picks the candidate, equals confirms it
            switch (key.hashCode()) {
                case 387034026:
                    if (key.equals(StringFog.decrypt("", ""))) {
                        boolean strict = (boolean) ListUtils.getChecked(args, 0, Boolean.class);
                        int position = -1;
                        if (args.size() > 1) {
                            position = (int) ListUtils.getChecked(args, 1, Integer.class);
                        }

                        state.strict = strict;
                        state.position = position;
                        return this;
                    }
                    break;
                case 391966482:
                    if (key.equals(StringFog.decrypt("", ""))) {
                        int mask = (int) ListUtils.getChecked(args, 0, Integer.class);

                        state.mask |= mask;
                        return this;
                    }
                    break;
                case 1423210564:
                    if (key.equals(StringFog.decrypt("", ""))) {
                        int mask = (int) ListUtils.getChecked(args, 0, Integer.class);

                        state.extraMask |= mask;
                        return this;
                    }
                    break;
                case 94094958:
                    if (key.equals(StringFog.decrypt("", ""))) {
                        return state;
                    }
                    break;
                case 108404047:
                    if (key.equals(StringFog.decrypt("", ""))) {
                        state.reset();
                        return this;
                    }
                    break;
                case -923635536:
                    if (key.equals(SET_TARGET_KEY)) {
                        Class type = (Class) ListUtils.getChecked(args, 0, Class.class);

                        state.targetClass = type;
                        return this;
                    }
                    break;
                case 1067445448:
                    if (key.equals(ADD_TARGET_KEY)) {
                        Class type = (Class) ListUtils.getChecked(args, 0, Class.class);

                        state.classes.add(type);
                        return this;
                    }
                    break;
                case -216533736:
                    if (key.equals(SET_MODE_KEY)) {
                        int mode = (int) ListUtils.getChecked(args, 0, Integer.class);

                        state.flags = mode;
                        return this;
                    }
                    break;
                case -1347544616:
                    if (key.equals(SET_ENABLED_KEY)) {
                        boolean enabled = (boolean) ListUtils.getChecked(args, 0, Boolean.class);

                        state.enabled = enabled;
                        return this;
                    }
                    break;
                default:
                    break;
            }
            ScriptRequest request = new ScriptRequest(context, settings,
                    StringFog.decrypt("",
                            ""), key);

            request.getRequestBody(context.getEnvironment());
        } catch (Exception e) {
            ErrorReporter.report(context.getEnvironment(),
                    StringBuilderUtils.appendDecrypted("", "",
                    MessageBuilder.decryptAndAppend(
                            "",
                            "", new StringBuilder(), key)), e, null);
        }

        return null;
    }
}
