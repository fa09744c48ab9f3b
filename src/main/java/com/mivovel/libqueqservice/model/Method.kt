/*
 * The two request methods an option can carry; the builder defaults to POST.
 */
package com.mivovel.libqueqservice.model

enum class Method {
    GET,
    POST
}
