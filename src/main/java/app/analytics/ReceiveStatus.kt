/*
 * Names two receive states, each carrying integer code 0 or 1.
 */
package app.analytics

enum class ReceiveStatus(val code: Int) {
    NotReceive(code = 0),
    Receive(code = 1);

    companion object
}
