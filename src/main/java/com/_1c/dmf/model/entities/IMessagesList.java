/*
 * Static helpers build the package's error texts by joining their arguments into fixed English
 * sentences; an Entity argument prints through its toString, which gives its name.
 */
package com._1c.dmf.model.entities;

/**
 * Список сообщений пакета сущностей.
 */
interface IMessagesList {

	/**
	 * Тексты сообщений.
	 */
	class Messages {

		static String unknown_value(int value) {
			return "Unknown value " + value;
		}

		static String entities_model_contains_cycles(String entities) {
			return "Entities model contains cycles or parents missing from the locality: " + entities;
		}

		static String entity_does_not_contain_attribute(Entity entity, String attributeName) {
			return "Entity \"" + entity + "\" does not contain attribute \"" + attributeName + "\"";
		}
	}
}
