package com._1c.dmf.model;

/**
 * Исключение, возникающее при построении или использовании модели.
 */
public class ModelException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            текст сообщения
	 */
	public ModelException(String message) {
		super(message);
	}
}
