package com.ironsource.adqualitysdk.sdk.internal;

/**
 * Simple base holder for a set of primitive values plus helpers inherited from {@link ListUtils}.
 */
public abstract class BaseParams extends ListUtils {

    /** Generic int param #1 (semantic depends on subclass/usage). */
    public int intParam1;

    /** Generic int param #2 (semantic depends on subclass/usage). */
    public int intParam2;

    /** Generic int param #3 (semantic depends on subclass/usage). */
    public int intParam3;

    /** Generic boolean flag (semantic depends on subclass/usage). */
    public boolean boolParam;
}
