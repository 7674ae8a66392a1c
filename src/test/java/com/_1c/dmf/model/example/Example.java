/*
 * Builds a small model with a global Catalog holding a unique index, a nested Items whose index
 * mixes its own attributes with Catalog's, and a local Catalog in schema 1, then prints what the
 * library returns. The printout covers lookups by name and by local schema, the entities nested in
 * Catalog, every index with each attribute qualified by its owning entity, the reference codes and
 * a compatibility check.
 */
package com._1c.dmf.model.example;

import static com._1c.dmf.model.entities.Attribute.AttributeBuilder.attribute;
import static com._1c.dmf.model.entities.EntitiesModel.EntitiesModelBuilder.RefCode.refCode;
import static com._1c.dmf.model.entities.EntitiesModel.EntitiesModelBuilder.entitiesModel;
import static com._1c.dmf.model.entities.Entity.EntityBuilder.entity;
import static com._1c.dmf.model.entities.Index.IndexBuilder.index;

import com._1c.dmf.model.entities.CompatibilityMode;
import com._1c.dmf.model.entities.EntitiesModel;
import com._1c.dmf.model.entities.Entity;
import com._1c.dmf.model.entities.Index;

import java.util.stream.Collectors;

/**
 * Пример: строит небольшую модель сущностей и печатает то, что возвращает библиотека.
 */
public class Example {

	public static void main(String[] args) {
		EntitiesModel model = entitiesModel()
				.setCompatibilityMode(CompatibilityMode.VERSION_8_3_10)
				.add(entity("Catalog")
						.add(attribute("Code"))
						.add(attribute("Name"))
						.add(index("ByCode").setAttributes("Code").setUnique(true)))
				.add(entity("Items").setParentName("Catalog")
						.add(attribute("Quantity"))
						.add(index("ByOwnerCode").setAttributes("Code", "Quantity")))
				.add(entity("Catalog").setLocalityId(1L)
						.add(attribute("Code")))
				.add(refCode("Catalog", 10))
				.add(refCode("Items", 11))
				.build();

		for (Entity entity : model.getEntitiesByName("Catalog")) {
			System.out.println("By name: " + entity + " in "
					+ (entity.isGlobal() ? "the global schema" : "local schema " + entity.getLocalityId()));
		}
		for (Entity entity : model.getEntitiesByNameInLocalSchemas("Catalog")) {
			System.out.println("In local schema " + entity.getLocalityId() + ": " + entity);
		}
		// Taking the first entity by name relies on the lookup listing the global Catalog before
		// the local one.
		Entity catalog = model.getEntitiesByName("Catalog").iterator().next();
		System.out.println("Nested in Catalog: " + model.getNestedEntities(catalog));
		for (Entity entity : model) {
			for (Index index : entity.getIndexes()) {
				// Prefixing each attribute with its entity shows where the name was resolved, so
				// Code in Items.ByOwnerCode prints as Catalog.Code.
				System.out.println("Index " + entity + "." + index + " on "
						+ index.getAttributes().stream()
								.map(attribute -> attribute.getEntity() + "." + attribute)
								.collect(Collectors.joining(", "))
						+ (index.isUnique() ? ", unique" : ""));
			}
		}
		System.out.println("Reference codes: " + model.getRefCodeMap());
		System.out.println("VERSION_8_3_9 compatible with " + model.getCompatibilityMode() + ": "
				+ CompatibilityMode.VERSION_8_3_9.checkCompatibility(model.getCompatibilityMode()));
	}
}
