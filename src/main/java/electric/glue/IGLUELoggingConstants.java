/*
 * Adds the DEPLOY and HTTP event names to the inherited general logging constants.
 */
package electric.glue;

import electric.util.log.ILoggingConstants;

/**
 * Log events of the deployment and HTTP code, besides the general ones.
 */
public interface IGLUELoggingConstants extends ILoggingConstants
{
	String DEPLOY_EVENT = "DEPLOY";
	String HTTP_EVENT   = "HTTP";
}
