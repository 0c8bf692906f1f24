/*
 * Stand-in for the framework type com.lf.commons.messages.Messages, which is not available here.
 */
package com.lf.commons.messages;

public class Messages {
}
