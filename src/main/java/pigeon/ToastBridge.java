package pigeon;

/**
 * ToastApi 通道的平台端接口：加载框与 Toast。通道由 flutter.bridge.ToastApiSetup 注册。
 */
public class ToastBridge {

    public interface Api {
        void showLoading();
        void hideLoading();
        void showToast(String message);
        /** duration is in seconds. */
        void showToastWithDuration(String message, Double duration);
    }
}
