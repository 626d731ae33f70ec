/*
 * Lists mail receive settings with their integer codes; the companion object has no members.
 */
package app.analytics

enum class MailReceiveType(val code: Int) {
        NotReceive(0),
        ReceiveTextMail(1),
        ReceiveHtmlAndTextMail(2),
        ;

        companion object
    }
