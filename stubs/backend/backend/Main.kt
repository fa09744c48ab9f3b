// Stand-in for the hospital backend: starts it on 127.0.0.1, port 8080 (or args[0]), with the
// language config on port 80, prints its base URL and blocks.
package backend

fun main(args: Array<String>) {
    val backend = StandInBackend()
    backend.start(args.firstOrNull()?.toInt() ?: 8080, 80)
    println(backend.baseUrl)
    Thread.currentThread().join()
}
