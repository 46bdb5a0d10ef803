// Stand-in for Restring (dev.b3nedikt.restring): what Restring.init works with.
package dev.b3nedikt.restring

class RestringConfig private constructor(
    val stringRepository: StringRepository?,
    val stringsLoader: Restring.StringsLoader?,
    val loadAsync: Boolean,
) {
    class Builder {
        private var stringRepository: StringRepository? = null
        private var stringsLoader: Restring.StringsLoader? = null
        private var loadAsync = true

        fun stringRepository(repository: StringRepository) = apply { stringRepository = repository }

        /** Strings to put into the repository when Restring starts. */
        fun stringsLoader(loader: Restring.StringsLoader) = apply { stringsLoader = loader }

        /** Whether the loader runs on a thread of its own. */
        fun loadAsync(async: Boolean) = apply { loadAsync = async }

        fun build() = RestringConfig(stringRepository, stringsLoader, loadAsync)
    }
}
