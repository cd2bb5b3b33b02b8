/*
 * Holds one mail message as a record pack: sender, recipient lists, subject, body, an asset, error
 * details and status flags for deletion and sending. String setters store only non-empty values
 * and remove the key otherwise, so a cleared field reads back as its getter's default. Recipient
 * setters normalize separators before storing. The asset and deletion flags are stored only when
 * true and removed when false, while the sending flag is always written.
 */
package com.norridex.cumulus.server.services.mail;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.RecordPackWrapper;
import com.norridex.cumulus.utils.Str;

/**
 * The data part of a mail message as stored into the mailbox catalog.
 *
 */
public class MailMessage extends RecordPackWrapper {

  private static final int OPTION_FROM = JPack.buildKey("From");
  private static final int OPTION_RECIPIENT = JPack.buildKey("Rcpt");
  private static final int OPTION_CC_RECIPIENT = JPack.buildKey("CCRc");
  private static final int OPTION_BCC_RECIPIENT = JPack.buildKey("BCCR");
  private static final int OPTION_SUBJECT = JPack.buildKey("Subj");
  private static final int OPTION_BODY_TEXT = JPack.buildKey("Body");
  private static final int OPTION_ASSETS = JPack.buildKey("Asst");
  private static final int OPTION_ASSET_ID = JPack.buildKey("AsID");
  private static final int OPTION_ASSET_DATA = JPack.buildKey("AssD");
  private static final int OPTION_MESSAGE_ID = JPack.buildKey("Mess");
  private static final int OPTION_LAST_ERROR_MESSAGE = JPack.buildKey("ErrM");
  private static final int OPTION_LAST_ERROR_STACK_TRACE = JPack.buildKey("ErrS");
  private static final int OPTION_MARK_FOR_DELETION = JPack.buildKey("MrDl");
  private static final int OPTION_SENDING = JPack.buildKey("Stat");



  /**
   * Default constructor.
   */
  public MailMessage() {
    this(JPack.newRecordPack());
  } // constructor


  /**
   * A null argument is replaced by a new empty record pack, so every getter on such a message
   * returns its default.
   */
  public MailMessage(JPack coreData) {
    super((coreData != null)
            ? coreData
            : JPack.newRecordPack());
  }


  public void setFrom(String from) {
    // Str.isEmpty decides between storing and deleting; an empty sender removes the key, and
    // getFrom then returns null.
    if (!Str.isEmpty(from)) {
      setOption(OPTION_FROM, from);
    } else {
      deleteOption(OPTION_FROM);
    }
  } // setFrom


  public String getFrom() {
    return getOption(OPTION_FROM, (String) null);
  } // getFrom


  public void setRecipients(String recipient) {
    if (!Str.isEmpty(recipient)) {
      // Semicolons become commas so the stored list uses one separator, for example "one;two" is
      // stored as "one,two". The CC and BCC setters apply the same rule.
      setOption(OPTION_RECIPIENT, recipient.replaceAll(";", ","));
    } else {
      deleteOption(OPTION_RECIPIENT);
    }
  } // setRecipients


  public String getRecipients() {
    return getOption(OPTION_RECIPIENT, (String) null);
  } // getRecipients


  public void setCCRecipients(String ccRecipient) {
    if (!Str.isEmpty(ccRecipient)) {
      setOption(OPTION_CC_RECIPIENT, ccRecipient.replaceAll(";", ","));
    } else {
      deleteOption(OPTION_CC_RECIPIENT);
    }
  } // setCCRecipients()


  public String getCCRecipients() {
    return getOption(OPTION_CC_RECIPIENT, (String) null);
  } // getCCRecipients()


  public void setBCCRecipients(String bccRecipient) {
    if (!Str.isEmpty(bccRecipient)) {
      setOption(OPTION_BCC_RECIPIENT, bccRecipient.replaceAll(";", ","));
    } else {
      deleteOption(OPTION_BCC_RECIPIENT);
    }
  } // setBCCRecipients()


  public String getBCCRecipients() {
    return getOption(OPTION_BCC_RECIPIENT, (String) null);
  } // getBCCRecipients()


  public void setSubject(String subject) {
    if (!Str.isEmpty(subject)) {
      setOption(OPTION_SUBJECT, subject);
    } else {
      deleteOption(OPTION_SUBJECT);
    }
  } // setSubject


  public String getSubject() {
    return getOption(OPTION_SUBJECT, (String) null);
  } // getSubject


  public void setBody(String body) {
    if (!Str.isEmpty(body)) {
      setOption(OPTION_BODY_TEXT, body);
    } else {
      deleteOption(OPTION_BODY_TEXT);
    }
  } // setBody


  public String getBody() {
    return getOption(OPTION_BODY_TEXT, (String) null);
  } // getBody


  public void setErrorMessage(String errorMessage) {
    if (!Str.isEmpty(errorMessage)) {
      setOption(OPTION_LAST_ERROR_MESSAGE, errorMessage);
    } else {
      deleteOption(OPTION_LAST_ERROR_MESSAGE);
    }
  } // setErrorMessage


  public String getErrorMessage() {
    // Unlike the other string getters, this one defaults to an empty string, so callers get ""
    // rather than null when no error was recorded; getErrorStackTrace behaves the same way.
    return getOption(OPTION_LAST_ERROR_MESSAGE, "");
  } // getErrorMessage


  public void setErrorStackTrace(String errorStackTrace) {
    if (!Str.isEmpty(errorStackTrace)) {
      setOption(OPTION_LAST_ERROR_STACK_TRACE, errorStackTrace);
    } else {
      deleteOption(OPTION_LAST_ERROR_STACK_TRACE);
    }
  } // setErrorStackTrace


  public String getErrorStackTrace() {
    return getOption(OPTION_LAST_ERROR_STACK_TRACE, "");
  } // getErrorStackTrace


  public void setMessageID(GUID messageID) {
    // GUID and byte array values are tested only against null, not for emptiness, so a zero-length
    // asset byte array is still stored.
    if (messageID != null) {
      setOption(OPTION_MESSAGE_ID, messageID);
    } else {
      deleteOption(OPTION_MESSAGE_ID);
    }
  } // setMessageID


  public GUID getMessageID() {
    return getOption(OPTION_MESSAGE_ID, (GUID) null);
  } // getMessageID


  public void setAssetID(String assetID) {
    if (!Str.isEmpty(assetID)) {
      setOption(OPTION_ASSET_ID, assetID);
    } else {
      deleteOption(OPTION_ASSET_ID);
    }
  } // setAssetID


  public String getAssetID() {
    return getOption(OPTION_ASSET_ID, (String) null);
  } // getAssetID


  public void setAssetData(byte[] assetData) {
    if (assetData != null) {
      setOption(OPTION_ASSET_DATA, assetData);
    } else {
      deleteOption(OPTION_ASSET_DATA);
    }
  } // setAssetData


  public byte[] getAssetData() {
    return getOption(OPTION_ASSET_DATA, (byte[]) null);
  } // getAssetData


  public void setAssetSupportEnabled(boolean enable) {
    if (enable) {
      // Only a true flag is stored; disabling deletes the key, and isAssetSupportEnabled then
      // falls back to false.
      setOption(OPTION_ASSETS, true, true);
    } else {
      deleteOption(OPTION_ASSETS);
    }
  } // setAssetSupportEnabled


  public boolean isAssetSupportEnabled() {
    return getOption(OPTION_ASSETS, false, true);
  } // isAssetSupportEnabled


  public void markForDeletion(boolean delete) {
    if (delete) {
      // Clearing the mark removes the key rather than storing false; the getter then returns its
      // default of false.
      setOption(OPTION_MARK_FOR_DELETION, true, true);
    } else {
      deleteOption(OPTION_MARK_FOR_DELETION);
    }
  } // markForDeletion


  public boolean isMarkedForDeletion() {
    return getOption(OPTION_MARK_FOR_DELETION, false, true);
  } // isMarkedForDeletion


  public void setSending(boolean sending) {
    // Unlike the other flags, the sending state is always written, so false is stored explicitly
    // instead of removing the key.
    setOption(OPTION_SENDING, sending, true);
  } // setSending


  public boolean isSending() {
    return getOption(OPTION_SENDING, false, true);
  } // isSending


  /**
   * Declared public so callers can obtain the wrapper's pack, for example to store the message; it
   * returns super.getPack() unchanged.
   */
  @Override
  public JPack getPack() {
    return super.getPack();
  } // getPack


}
