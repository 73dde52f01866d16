/*
 * Declares six Boolean environment checks answered at once and queryAsync, which answers later
 * through Callback, and builds an error map from a Throwable; errorMap returns the same map as
 * toErrorMap.
 */
package flutter.bridge;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 *  StoreApi 通道的消息类型
 *  <p>
 *   功能说明：
 *   运行环境检查接口与回调；并将 Throwable 错误转换为 Map 格式，包含错误消息、类型和堆栈信息。
 *   </p>
 */
public class StoreMessages {

  /**
   * 接口 设备检查
   */
  public interface DeviceChecks {
    @NonNull
    Boolean isRooted();
    @NonNull
    Boolean isEmulator();
    @NonNull
    Boolean isDebuggerAttached();
    @NonNull
    Boolean isHookDetected();
    @NonNull
    Boolean isVpnActive();
    @NonNull
    Boolean isTampered();
    void queryAsync(Callback<Boolean> cb);
  }

  /**
   * 共享的消息编解码器实例
   */
  public static class SingletonCodec extends StandardMessageCodec {
    /**
     * One shared codec instance, so users of it need not each create their own.
     */
    public static final SingletonCodec INSTANCE = new SingletonCodec();
  }

  public interface Callback<T> {
    void reply(T reply);
  }

  // 将异常转换为 Flutter 错误格式
  public static Map<String, Object> toErrorMap(Throwable exception) {
    Map errorMap = new HashMap<>();
    // message is toString(), the class name plus message, such as
    // "java.lang.IllegalStateException: boom"; code is the simple class name, empty for an
    // anonymous class.
    errorMap.put("message", exception.toString());
    errorMap.put("code", exception.getClass().getSimpleName());
    // A missing cause prints as "Cause: null".
    errorMap.put("details", "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorMap;
  }

  public static Map errorMap(Throwable error) {
    return toErrorMap(error);
  }

}
