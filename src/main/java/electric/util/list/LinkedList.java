package electric.util.list;

/**
 * A list of objects in order, as the JDK's linked list gives it. It names the
 * snapshot of the channels in use that HTTPMessage.getChannels() returns.
 */
public class LinkedList extends java.util.LinkedList
{
}
