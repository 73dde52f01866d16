/*
 * Carries DeviceInfo across the DeviceApi channel as a four-item list. toList writes the fields in
 * a fixed order and fromList reads them back by index. DeviceMessageCodec puts type byte 128
 * before that list so the reader knows to rebuild a DeviceInfo. The constructor is private, so
 * code outside the class fills a DeviceInfo only through DeviceInfoBuilder.
 */
package flutter.bridge;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import io.flutter.plugin.common.StandardMessageCodec;

/**
 * DeviceApi 通道的消息类型
 * <p>
 *   功能说明：
 *   1. 定义设备信息的平台端接口 DeviceHostApi
 *   2. 定义设备信息数据类 DeviceInfo 及其构建器
 *   3. 提供能传输 DeviceInfo 的编解码器
 * </p>
 */
public class DeviceMessages {

  /**
   * Same three-item error list as PigeonUtils.wrapError.
   */
  @NonNull
  public static ArrayList<Object> wrapError(@NonNull Throwable exception) {
    return PigeonUtils.wrapError(exception);
  }

  /**
   * 设备信息。在通道上以列表 [os, dm, deviceName, deviceType] 传输。
   */
  public static final class DeviceInfo {
    /**
     * The list index of each field is fixed: os 0, dm 1, deviceName 2, deviceType 3. toList and
     * fromList must change together.
     */
    private @Nullable String os;
    private @Nullable String dm;
    private @Nullable String deviceName;
    private @Nullable Long deviceType;

    private DeviceInfo() {}

    @NonNull
    ArrayList<Object> toList() {
      // A null field still takes its slot, so the indices stay fixed.
      ArrayList<Object> list = new ArrayList<>(4);
      list.add(os);
      list.add(dm);
      list.add(deviceName);
      list.add(deviceType);
      return list;
    }

    /**
     * deviceType may arrive as Integer when the value is small, so it is read as a Number.
     */
    @NonNull
    static DeviceInfo fromList(@NonNull ArrayList<Object> list) {
      DeviceInfo info = new DeviceInfo();
      // A list shorter than four items throws IndexOutOfBoundsException, and a wrong type at any
      // index throws ClassCastException.
      info.os = (String) list.get(0);
      info.dm = (String) list.get(1);
      info.deviceName = (String) list.get(2);
      Object deviceType = list.get(3);
      // For example, a deviceType of 3 decoded as Integer 3 becomes 3L.
      info.deviceType = deviceType == null ? null : ((Number) deviceType).longValue();
      return info;
    }

    /**
     * 设备信息构建器
     */
    public static final class DeviceInfoBuilder {
      /**
       * The builder keeps one working instance and copies it in build, so later with calls do not
       * change DeviceInfo objects that were already built.
       */
      private final DeviceInfo info = new DeviceInfo();

      @NonNull
      public DeviceInfoBuilder withOs(@Nullable String os) {
        info.os = os;
        return this;
      }

      @NonNull
      public DeviceInfoBuilder withDm(@Nullable String dm) {
        info.dm = dm;
        return this;
      }

      @NonNull
      public DeviceInfoBuilder withDeviceName(@Nullable String deviceName) {
        info.deviceName = deviceName;
        return this;
      }

      @NonNull
      public DeviceInfoBuilder withDeviceType(@Nullable Long deviceType) {
        info.deviceType = deviceType;
        return this;
      }

      @NonNull
      public DeviceInfo build() {
        DeviceInfo built = new DeviceInfo();
        built.os = info.os;
        built.dm = info.dm;
        built.deviceName = info.deviceName;
        built.deviceType = info.deviceType;
        return built;
      }
    }
  }

  /**
   * 共享的编解码器：DeviceInfo 写作类型字节 128 加它的列表，其余类型交给 StandardMessageCodec。
   */
  public static class DeviceMessageCodec extends StandardMessageCodec {
    /**
     * The constructor is private, so every user shares this one instance.
     */
    public static final DeviceMessageCodec INSTANCE = new DeviceMessageCodec();

    private DeviceMessageCodec() {}

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      if (type == (byte) 128) {
        return DeviceInfo.fromList((ArrayList<Object>) readValue(buffer));
      }
      // Any other type byte, including the ones StandardMessageCodec uses for its own types, falls
      // through to the standard reading.
      return super.readValueOfType(type, buffer);
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof DeviceInfo) {
        // Writes the tag byte and then the list through writeValue, so the fields themselves are
        // encoded by the standard codec. readValueOfType reverses this order.
        stream.write(128);
        writeValue(stream, ((DeviceInfo) value).toList());
      } else {
        super.writeValue(stream, value);
      }
    }
  }

  /**
   * DeviceApi 通道的平台端接口
   */
  public interface DeviceHostApi {
    @NonNull
    DeviceInfo getDeviceInfo();
    @NonNull
    Boolean isDeviceRoot();
    @NonNull
    Long getAndroidSdkInt();
  }
}
