package com.valmeren.util;

import javax.xml.namespace.QName;

/**
 * Melvirel constants which this package have access to.
 * 
 */

final public class MelvirelConstants
{
	/**
	 * The namespace for Envelope.
	 * 'http://schemas.xmlsoap.org/soap/envelope/'
	 */
	
	public static final String SOAP11_ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	
	/**
	 * The name of the Envelope element.
	 */
	public final static String SOAP11_ENVELOPE_NAME = "Envelope";
	/**
	 * The name of a header element.
	 */
	public static final String SOAP11_HEADER_NAME = "Header";
	 
	/**
	 * The name of a body element.
	 */
	public static final String SOAP11_BODY_NAME = "Body";
	
	/**
	 * The prefix used by default for the SOAP1.1 namespace
	 */
	public final static String MELVIREL_DEFAULT_SOAP_PREFIX ="SOAP";

	  /**
	   * The general namespace.
	   */
	public static final String MELVIREL_GENERAL_NAMESPACE = "http://schemas.melvirel.com/General/1.0/";

	  /**
	   * The prefix used for the general namespace.
	   */
	public static final String MELVIREL_GENERAL_NAMESPACE_PREFIX = "melvirel";

	  /**
	   * The fully qualified name of the errorcode element.
	   */
	public static final QName MELVIREL_ERROR_CODE_QNAME = new QName(MELVIREL_GENERAL_NAMESPACE, "errorcode", MELVIREL_GENERAL_NAMESPACE_PREFIX);

	  /**
	   * The name of the Melvirel header element.
	   */
	public static final String MELVIREL_HEADER_NAME = "header";

	  /**
	   * The name of the component element.
	   */
	public static final String MELVIREL_HEADER_COMPONENT_NAME = "component";

	  /**
	   * The name of the sender element.
	   */
	public static final String MELVIREL_HEADER_SENDER_NAME = "sender";

	  /**
	   * The name of the receiver element.
	   */
	public static final String MELVIREL_HEADER_RECEIVER_NAME = "receiver";

	  /**
	   * The name of the reply-to element.
	   */
	public static final String MELVIREL_HEADER_REPLY_TO_NAME = "reply-to";

	  /**
	   * The name of the sent-to element.
	   */
	public static final String MELVIREL_HEADER_SENT_TO_NAME = "sent-to";

	  /**
	   * The name of the user element.
	   */
	public static final String MELVIREL_HEADER_USER_NAME = "user";

	  /**
	   * The name of the msg-id element.
	   */
	public static final String MELVIREL_HEADER_MESSAGEID_NAME = "msg-id";

	  /**
	   * The fully qualified name of the MessageContext element.
	   */
	public static final QName MELVIREL_HEADER_MESSAGE_CONTEXT = new QName(MELVIREL_GENERAL_NAMESPACE, "MessageContext");

	  /**
	   * The name of the method element in case of a multi-part request.
	   */
	public static final String MELVIREL_MULTICALL_REQUEST_NAME = "__Melvirel_MultipleRequestWrapper";

	  /**
	   * The name of the method element in case of a multi-part response.
	   */
	public static final String MELVIREL_MULTICALL_RESPONSE_NAME = "__Melvirel_MultipleRequestWrapperResponse";

	  /**
	   * The namespace for WS-I18n.
	   */
	public static final String I18N_URI = "http://www.w3.org/2005/09/ws-i18n";

	  /**
	   * The name of the international element used to figure out the locale.
	   */
	public static final String I18N_INTERNATIONAL = "international";

	  /**
	   * The name of the locale element used to figure out the locale.
	   */
	public static final String I18N_LOCALE = "locale";

	  /**
	   * The prefix used for the i18n namespace.
	   */
	public static final String I18N_PREFIX = "i18n";

	  /**
	   * The name of the Logger SOAP header.
	   */
	public static final String MELVIREL_LOGGER_HEADER = "Logger";

	  /**
	   * The name of the logger DC element.
	   */
	public static final String MELVIREL_LOGGER_DIAGNOSTIC_CONTEXT = "DC";

	  /**
	   * The name of the diagnostic context name attribute.
	   */
	public static final String MELVIREL_LOGGER_DIAGNOSTIC_CONTEXT_NAME = "name";

	  /**
	   * The name of the logger log level attribute.
	   */
	public static final String MELVIREL_LOGGER_LOG_LEVEL = "Level";
}
