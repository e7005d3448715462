/*
 * Maps real-name authentication error codes 1 to 8 to fixed user messages; codes 4 and 5 share one
 * text.
 */
package com.bellefen.fcsdk.sdk.internal;

public abstract class AuthErrorMessages {
  public static String getMessage(int errorCode) {
    switch (errorCode) {
      case 1:
        return "认证失败，用户已绑定";
      case 2:
        return "提交失败，请输入正确的身份信息";
      case 3:
        return "认证失败，该身份信息不存在";
      case 4:
        return "认证失败，请输入正确的身份信息";
      case 5:
        return "认证失败，请输入正确的身份信息";
      case 6:
        return "认证失败，游戏不存在";
      case 7:
        return "认证失败，身份信息错误";
      case 8:
        return "认证失败，认证范围受限";
      // Any other code throws a NullPointerException, so callers must pass only 1 to 8.
      default:
        throw null;
    }
  }
}
