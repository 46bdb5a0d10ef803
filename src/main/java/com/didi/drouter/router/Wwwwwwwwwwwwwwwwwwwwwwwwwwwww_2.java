/*
 * Holds a RouterLoader and a Result side by side as an IRequestProxy.RemoteCallback. Both are set
 * once in the constructor and exposed as public final fields.
 */
package com.didi.drouter.router;

final public class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 implements IRequestProxy.RemoteCallback {

    public final RouterLoader Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;
    public final Result Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww;

    public Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2(RouterLoader loader, Result result) {
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = loader;
        this.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww = result;
    }

}
