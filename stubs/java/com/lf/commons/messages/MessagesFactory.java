/*
 * Stand-in for the framework type com.lf.commons.messages.MessagesFactory, which is not available here.
 */
package com.lf.commons.messages;

public class MessagesFactory {
}
