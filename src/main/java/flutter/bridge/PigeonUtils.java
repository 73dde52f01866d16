package flutter.bridge;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Pigeon 工具类
 * <p>
 *  功能说明：
 *  1. 提供错误处理功能
 *  2. 定义 Pigeon 通信所需的核心接口
 * </p>
 */
public class PigeonUtils {

  /**
   * Only the implicit no-arg constructor exists, so getMessage() is null and code and details stay
   * null until assigned.
   */
  public static class FlutterError extends RuntimeException {

    /** 错误码 */
    public String code;

    /** 错误详情 */
    public Object details;
  }
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    // Error replies are always three items. For FlutterError they are code, message, details.
    // Otherwise they are toString(), the simple class name, then the cause plus stack trace text.
    ArrayList<Object> errorList = new ArrayList<>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   *
   * 通信回调接口
   */
  public interface Reply<T> {
	void reply(T reply);
  }

  /**
   * CommonApi 通道的平台端接口
   */
  public interface CommonApi {
      void agreePrivacy();
      @NonNull
      Boolean showPrivacy();
      void showGoodComment();
      void showAlertNotification();
      void uploadIosBaseValue();
      void uploadAndroidBaseValue();
      void goAppStore(@NonNull String appId);
      void jumpToMarket(@NonNull String packageName);
      void jumpToApp(@NonNull String packageName);
      void jumpToBrowser(@NonNull String url);
      /**
       * These two methods answer through the callback instead of a return value. The caller waits
       * until reply() is invoked.
       */
      void openSystemFileSharing(@NonNull String path, @NonNull Reply<Void> callback);
      void saveFileToUser(@NonNull String filePath, @NonNull Reply<Boolean> result);
  }
}
