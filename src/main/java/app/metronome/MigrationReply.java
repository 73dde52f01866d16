package app.metronome;

import androidx.annotation.NonNull;

/**
 * 迁移数据的异步回复
 * <p>
 *   MigrationApi 的实现通过它回复 Dart 端：success 回复 [result]，error 回复
 *   PigeonUtils.wrapError 的三项错误列表。只应调用其中一个，且只调用一次。
 * </p>
 */
public interface MigrationReply<T> {
  void success(T result);

  void error(@NonNull Throwable error);
}
