// Stand-in for AndroidAutoSize (me.jessyan.autosize): a page that names its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** true: the design size is a width, false: a height. */
    boolean isBaseOnWidth();

    /** The design size in dp. */
    float getSizeInDp();
}
