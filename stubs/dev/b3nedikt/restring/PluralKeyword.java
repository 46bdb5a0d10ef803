// Stand-in for Restring's plural keywords (dev.b3nedikt.restring, not served on Maven Central).
package dev.b3nedikt.restring;

public enum PluralKeyword { ZERO, ONE, TWO, FEW, MANY, OTHER }
