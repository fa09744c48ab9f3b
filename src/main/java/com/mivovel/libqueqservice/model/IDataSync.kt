/*
 * Read-only description of one request: tag, method, endpoint, string headers, integer body values
 * and timestamp.
 */
package com.mivovel.libqueqservice.model

interface IDataSync {

    val tag: String
    val method: Method
    val urlEndpoint: String
    val header: HashMap<String, String>
    val body: HashMap<String, Int>
    val timestamp: Long
}
