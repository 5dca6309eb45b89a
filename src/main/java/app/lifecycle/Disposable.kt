/*
 * Declares an interface requiring implementers to provide one no-argument dispose method with no
 * return value.
 */
package app.lifecycle

interface Disposable {
    fun dispose()
}
