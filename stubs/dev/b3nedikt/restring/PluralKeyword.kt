// Stand-in for Restring (dev.b3nedikt.restring): the plural categories of a quantity string.
package dev.b3nedikt.restring

enum class PluralKeyword { ZERO, ONE, TWO, FEW, MANY, OTHER }
