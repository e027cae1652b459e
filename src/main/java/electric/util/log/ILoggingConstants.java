/*
 * Log writes each event name in brackets at the start of its line.
 */
package electric.util.log;

/**
 * The events that Log writes. An event is a String, printed in front of each line.
 */
public interface ILoggingConstants
{
	String WARNING_EVENT   = "WARNING";
	String EXCEPTION_EVENT = "EXCEPTION";
	String ERROR_EVENT     = "ERROR";
}
