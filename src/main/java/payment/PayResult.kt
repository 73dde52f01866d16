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

    companion object
}
