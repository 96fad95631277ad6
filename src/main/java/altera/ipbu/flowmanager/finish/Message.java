package altera.ipbu.flowmanager.finish;

import com.altera.entityinterfaces.message.EMessageID;
import com.altera.entityinterfaces.message.EMessageLevel;
import com.altera.entityinterfaces.message.IMessage;

import java.util.Date;

/**
 * Project: altera.ipbu.flowmanager.finish<br>
 */
public final class Message
        implements IMessage {
  // the MessageID of this message
  private EMessageID messageID = EMessageID.Other;

  /**
   * Kept apart from objectName; messageToString prints only the name.
   */
  private Object object = null;
  // the real time this message was created
  private long timestamp = 0l;
  // the description of the object
  private String objectName;
  // the specific description of the problem
  private String problemDescription = "";
  // the specific description of the suggestion
  private String suggestion = "";
  /**
   * Defaults to Error, so a message made by create() without setLevel counts as an error wherever
   * levels are checked.
   */
  private EMessageLevel level = EMessageLevel.Error;
  private Enum problemEnum;

  /*---------------------------------------------------------------------------
          // Constructor
  ---------------------------------------------------------------------------*/

  /**
   * Constructor.
   */
  private Message() {
    objectName = "";
    // The timestamp is milliseconds since the epoch, taken when the message is constructed.
    timestamp = new Date().getTime();
  }

  /**
   * Creates a Message of the specified message ID.
   *
   * @param messageID a message ID
   * @return a newly created message
   */
  public static Message create(final EMessageID messageID) {
    // The constructor is private, so this is the only way to get an instance.
    Message message = new Message();
    message.setMessageID(messageID);
    return message;
  }


  /**
   * Returns the level of this message.
   *
   * @return the level of this message.
   */
  public EMessageLevel getLevel() {
    return level;
  }

  /**
   * Sets the level of this message.
   *
   * @param level a message level
   */
  public void setLevel(final EMessageLevel level) {
    this.level = level;
  }


  /**
   * Returns the MessageID of this message.
   *
   * @return the MessageID of this message.
   */
  public EMessageID getMessageID() {
    return messageID;
  }

  /**
   * Sets the MessageID of this message.
   *
   * @param messageID a message ID
   */
  public void setMessageID(final EMessageID messageID) {
    this.messageID = messageID;
  }

  /**
   * Returns the Object of this message.
   *
   * @return the Object of this message.
   */
  public Object getObject() {
    return object;
  }

  /**
   * Sets the Object of this message.
   *
   * @param object a message cause
   */
  public void setObject(final Object object) {
    this.object = object;
  }

  /**
   * Returns the name of the cause of this message.
   * (the object is what a Message is reported on)
   *
   * @return name of the cause of this message.
   */
  public String getObjectName() {
    return objectName;
  }

  /**
   * Sets the name of the cause of this message.
   * (the object is what a Message is reported on)
   *
   * @param pnName name of the cause of this message.
   */
  public void setObjectName(final String pnName) {
    objectName = pnName;
  }

  /**
   * Returns the problem description of this message.
   *
   * @return the problem description of this message.
   */
  public String getProblemDescription() {
    return problemDescription;
  }

  /**
   * Sets the problem description of this message.
   *
   * @param problemDescription a problem description
   */
  public void setProblemDescription(final String problemDescription) {
    this.problemDescription = problemDescription;
  }

  /**
   * Automatically converts enum objects into String format and
   * sets the problem description of this message.
   *
   * @param e the enum describing the problem
   */
  public void setProblemDescription(Enum e) {
    // The enum is recorded before its text. If e is null, problemEnum is cleared and e.toString()
    // then throws NullPointerException.
    setProblemEnum(e);
    setProblemDescription(e.toString());
  }

  /**
   * Returns the suggestion of this message.
   *
   * @return the suggestion of this message.
   */
  public String getSuggestion() {
    return suggestion;
  }

  /**
   * Sets the suggestion of this message.
   *
   * @param suggestion a suggestion on how to fix the problem
   */
  public void setSuggestion(final String suggestion) {
    this.suggestion = suggestion;
  }

  /**
   * Returns the timestamp of this message.
   *
   * @return the timestamp of this message.
   */
  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Sets the timestamp of this message.
   *
   * @param timestamp a timestamp
   */
  public void setTimestamp(final long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * Converts the IMessage to a String.
   *
   * @return the IMessage converted to a String.
   */
  public static String messageToString(final IMessage message) {
    // A null message yields "". Otherwise level and message ID must be non-null. The format is
    // "[<level>.<id>] <object name>: <description>", with ", <suggestion>" appended only when the
    // suggestion is non-null and non-empty.
    if (message == null)
      return "";
    String levelstr = message.getLevel().toString();
    String idstr = message.getMessageID().toString();
    String oname = message.getObjectName();
    String pdesc = message.getProblemDescription();
    String desc = message.getSuggestion();
    return "[" + levelstr + "." + idstr + "] " +
            oname + ": " +
            pdesc +
            ((desc == null) || (desc.length() == 0) ? "" : ", " + desc);
  }

  /**
   * Converts the IMessage to a String.
   *
   * @return the IMessage converted to a String.
   */
  public String toString() {
    return messageToString(this);
  }

  /**
   * Null unless setProblemEnum or setProblemDescription(Enum) was called.
   */
  public Enum getProblemEnum() {
    return problemEnum;
  }

  public void setProblemEnum(Enum problemEnum) {
    this.problemEnum = problemEnum;
  }
}
