// Stand-in for AndroidAutoSize (me.jessyan.autosize): marks a page that keeps the system's density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
