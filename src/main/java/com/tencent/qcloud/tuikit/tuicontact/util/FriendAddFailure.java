package com.tencent.qcloud.tuikit.tuicontact.util;

/** Local classification for friend-add failures. */
public final class FriendAddFailure {

  private FriendAddFailure() {}

  /** Kinds of friend-add failure this helper distinguishes. */
  public enum Kind {
    /** The peer is on my black list. */
    PEER_IN_MY_BLACKLIST,
    /** I am on the peer's black list. */
    IN_PEER_BLACKLIST,
    /** The peer denies all friend requests. */
    PEER_DENIES_ALL,
    /** Any other failure. */
    OTHER
  }

  static final String BLACKLIST_RESULT = "Err_SNS_FriendAdd_Friend_Exist_In_Black_List";

  static final String GENERIC_MESSAGE = "添加失败，请稍后再试";
  static final String NO_MESSAGE = "-unknown-";

  /**
   * Classify an {@code onError} result.
   *
   * @param code the error code ("30515", "30516", ...)
   * @param errorInfo the raw error description
   * @return the {@link Kind} this failure maps to
   */
  public static Kind classify(String code, String errorInfo) {
    // Null becomes empty and surrounding spaces are trimmed, so " 30515 " still matches and null
    // falls through to the description check.
    code = code == null ? "" : code.trim();
    switch (code) {
      case "30515":
        return Kind.PEER_IN_MY_BLACKLIST;
      case "30525":
        return Kind.IN_PEER_BLACKLIST;
      case "30516":
        return Kind.PEER_DENIES_ALL;
      // Reached only for codes not listed above, so a listed code always wins over the
      // description. A null description gives OTHER.
      default:
        // The black-list failure may be recognisable only from the description.
        if (errorInfo != null && errorInfo.contains(BLACKLIST_RESULT)) {
          return Kind.PEER_IN_MY_BLACKLIST;
        }
        return Kind.OTHER;
    }
  }

  /**
   * The message for an unclassified failure.
   *
   * @param errorInfo the raw error description
   * @return {@code errorInfo}, or the generic message when it is blank or the placeholder
   */
  public static String otherMessage(String errorInfo) {
    // Null, blank or exactly NO_MESSAGE all give the generic message. Any other text is returned
    // as is, untrimmed.
    if (errorInfo == null || errorInfo.trim().isEmpty() || NO_MESSAGE.equals(errorInfo)) {
      return GENERIC_MESSAGE;
    }
    return errorInfo;
  }
}
