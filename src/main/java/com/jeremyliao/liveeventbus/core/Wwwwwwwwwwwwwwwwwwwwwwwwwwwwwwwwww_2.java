/*
 * Declares an empty final class with no fields or methods, so it holds no state and does nothing.
 */
package com.jeremyliao.liveeventbus.core;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
