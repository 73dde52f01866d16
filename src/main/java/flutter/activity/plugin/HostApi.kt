package flutter.activity.plugin

/**
 * 通用事件接口
 */
interface HostApi {

    /**
     * 初始化
     */
    fun init()

    /**
     * 分发无参事件
     * @param action 事件名称
     */
    fun dispatch(action: String)

    /**
     * 分发带参事件
     * @param action 事件名称
     * @param params 事件参数
     */
    fun dispatchWithParams(action: String, params: Map<String, String>)

}
