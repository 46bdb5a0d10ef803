/*
 * Gives access to a shared child traverser and a root traverser that delegates to it.
 */
package com.iab.omid.library.bigosg.c;

public class TraversalProvider {
    public final ChildViewTraverser childTraverser = new ChildViewTraverser();
    /**
     * It must be declared after childTraverser, because field initializers run in order.
     */
    public final RootViewTraverser rootTraverser = new RootViewTraverser(childTraverser);

    public ViewTraverser getChildTraverser() {
        return childTraverser;
    }

    public ViewTraverser getRootTraverser() {
        return rootTraverser;
    }
}
