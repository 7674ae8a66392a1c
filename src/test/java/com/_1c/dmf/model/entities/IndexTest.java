/*
 * Tests how an index resolves attribute names when its entity is built, using a fixture model that
 * always holds a global Catalog with Code and Name. The tests expect each name to be looked up in
 * the index's own entity first and then in its direct parent. An unknown name fails with
 * ModelException, and an index with no attributes fails with IllegalArgumentException.
 */
package com._1c.dmf.model.entities;

import static com._1c.dmf.model.entities.Attribute.AttributeBuilder.attribute;
import static com._1c.dmf.model.entities.EntitiesModel.EntitiesModelBuilder.entitiesModel;
import static com._1c.dmf.model.entities.Entity.EntityBuilder.entity;
import static com._1c.dmf.model.entities.Index.IndexBuilder.index;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.model.ModelException;
import com.google.common.collect.Iterables;

import org.junit.jupiter.api.Test;

class IndexTest {

	/**
	 * Catalog always comes first, so each test's entities can name it as their parent; build() is
	 * where resolution happens and where its errors surface inside assertThrows.
	 */
	private static EntitiesModel model(Entity.EntityBuilder... entities) {
		EntitiesModel.EntitiesModelBuilder builder = entitiesModel()
				.setCompatibilityMode(CompatibilityMode.VERSION_8_3_10)
				.add(entity("Catalog").add(attribute("Code")).add(attribute("Name")));
		for (Entity.EntityBuilder entity : entities) {
			builder.add(entity);
		}
		return builder.build();
	}

	@Test
	void resolvesAttributesOfTheNestedEntityBeforeItsParent() {
		EntitiesModel model = model(entity("Items").setParentName("Catalog")
				.add(attribute("Code"))
				.add(attribute("Line"))
				.add(index("ByCodeAndName").setAttributes("Code", "Name")
						.setNonKeyAttributes("Line").setUnique(true)));
		Entity items = Iterables.getOnlyElement(model.getEntitiesByName("Items"));
		Entity catalog = items.getParent();

		Index index = Iterables.getOnlyElement(items.getIndexes());
		assertSame(items, index.getEntity());
		// Code exists on Items itself, so Items' own attribute is taken over Catalog's Code; Name
		// exists only on Catalog and is taken from the parent.
		assertEquals("[Code, Name]", index.getAttributes().toString());
		assertSame(items, index.getAttributes().get(0).getEntity());
		assertSame(catalog, index.getAttributes().get(1).getEntity());
		assertSame(items.getAttributeByName("Line"), index.getNonKeyAttributes().get(0));
		assertTrue(index.isUnique());
	}

	@Test
	void rejectsUnknownAttributesAndEmptyIndexes() {
		ModelException unknown = assertThrows(ModelException.class,
				() -> model(entity("Document").add(index("ByDate").setAttributes("Date"))));
		assertTrue(unknown.getMessage().contains("\"Document\""), unknown.getMessage());
		assertTrue(unknown.getMessage().contains("\"Date\""), unknown.getMessage());

		// Only the direct parent is searched, not the grandparent.
		assertThrows(ModelException.class, () -> model(
				entity("Items").setParentName("Catalog"),
				entity("Lines").setParentName("Items").add(index("ByCode").setAttributes("Code"))));

		// An index with no key attributes is refused with IllegalArgumentException rather than
		// ModelException.
		assertThrows(IllegalArgumentException.class,
				() -> model(entity("Document").add(index("Empty"))));
	}
}
