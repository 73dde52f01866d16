package payment

class PayResult(rawResult: Map<String?, String?> = emptyMap()) {
    val resultStatus: String = rawResult["resultStatus"] ?: ""
    val result: String = rawResult["result"] ?: ""
    val memo: String = rawResult["memo"] ?: ""

    /**
     * Only "9000" counts as success; a missing resultStatus is never success.
     */
    val isSuccess: Boolean
        get() = resultStatus == "9000"

    companion object {
        /** A paid result: Alipay's "9000". */
        fun success() = PayResult(mapOf<String?, String?>("resultStatus" to "9000"))

        /** The user left without paying: Alipay's "6001". */
        fun cancelled() = PayResult(mapOf<String?, String?>("resultStatus" to "6001"))

        /** Failed with code as its resultStatus and msg as its memo. */
        fun failure(code: Int, msg: String) = PayResult(mapOf<String?, String?>("resultStatus" to code.toString(), "memo" to msg))
    }
}
