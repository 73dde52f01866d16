package flutter.bridge;

/**
 * 异步结果回调接口
 * <p>
 *   功能说明：
 *   SecurityApi 的方法通过它把结果交回 SecurityApiSetup，由后者回复 Dart 端。
 * </p>
 */
public interface ResultCallback<T> {
  /**
   * Called once with the result. The setup class sends [result] to Dart only when this is called.
   */
  void onResult(T result);
}
