// Stand-in for Restring's configuration (dev.b3nedikt.restring, not served on Maven Central).
package dev.b3nedikt.restring

class RestringConfig private constructor(
    val loadAsync: Boolean,
    val stringRepository: StringRepository?,
    val stringsLoader: Restring.StringsLoader?,
) {
    class Builder {
        private var loadAsync = true
        private var stringRepository: StringRepository? = null
        private var stringsLoader: Restring.StringsLoader? = null

        fun loadAsync(loadAsync: Boolean) = apply { this.loadAsync = loadAsync }
        fun stringRepository(repository: StringRepository) = apply { stringRepository = repository }
        fun stringsLoader(loader: Restring.StringsLoader) = apply { stringsLoader = loader }
        fun build() = RestringConfig(loadAsync, stringRepository, stringsLoader)
    }
}
