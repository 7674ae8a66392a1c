/*
 * Exercises EntitiesModel through its builder against one fixture: a global Catalog, a nested
 * Items declared before its parent, a Document, a second Catalog in local schema 1, and reference
 * codes for Catalog and Document. Each call to model() builds a new, separate model, and the tests
 * use that to obtain entities that belong to another model.
 */
package com._1c.dmf.model.entities;

import static com._1c.dmf.model.entities.EntitiesModel.EntitiesModelBuilder.RefCode.refCode;
import static com._1c.dmf.model.entities.EntitiesModel.EntitiesModelBuilder.entitiesModel;
import static com._1c.dmf.model.entities.Entity.EntityBuilder.entity;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.dmf.model.ModelException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class EntitiesModelTest {

	// The nested entity comes before its parent, so the model has to order the build itself.
	private static EntitiesModel model() {
		return entitiesModel()
				.setCompatibilityMode(CompatibilityMode.VERSION_8_3_10)
				.setAdditionalIndexesUsage(true)
				.add(entity("Items").setParentName("Catalog"))
				.add(entity("Catalog"))
				.add(entity("Document"))
				.add(entity("Catalog").setLocalityId(1L))
				.add(refCode("Catalog", 10))
				.add(refCode("Document", 20))
				.build();
	}

	/**
	 * Takes the first entity of that name; this relies on getEntitiesByName listing the global
	 * entity first, as findsEntitiesByNameAndLocality asserts.
	 */
	private static Entity global(EntitiesModel model, String name) {
		return model.getEntitiesByName(name).iterator().next();
	}

	@Test
	void buildsGlobalLocalAndNestedEntities() {
		EntitiesModel model = model();

		assertEquals(4, model.size());
		// Each name is joined to its locality id, so the global Catalog reads Catalog@null and the
		// local one Catalog@1; a set is compared, so order does not matter.
		assertEquals(ImmutableSet.of("Items@null", "Catalog@null", "Document@null", "Catalog@1"),
				model.stream().map(entity -> entity.getName() + "@" + entity.getLocalityId())
						.collect(Collectors.toSet()));
		Entity items = global(model, "Items");
		assertSame(global(model, "Catalog"), items.getParent());
		assertTrue(global(model, "Catalog").isGlobal());
		assertSame(model, items.getModel());
		assertEquals(CompatibilityMode.VERSION_8_3_10, model.getCompatibilityMode());
		assertTrue(model.isAdditionalIndexesUsage());
	}

	@Test
	void rejectsCyclesAndParentsMissingFromTheLocality() {
		ModelException cycle = assertThrows(ModelException.class, () -> entitiesModel()
				.setCompatibilityMode(CompatibilityMode.VERSION_8_3_10)
				.add(entity("Root"))
				.add(entity("A").setParentName("B"))
				.add(entity("B").setParentName("A"))
				.build());
		// Either member of the cycle may come first, so both orders are accepted; Root has no
		// parent, and the colon in the suffix keeps it out of the list.
		assertTrue(cycle.getMessage().endsWith(": A, B") || cycle.getMessage().endsWith(": B, A"),
				cycle.getMessage());

		// The parent exists only in the global schema, not in the child's local one.
		ModelException missing = assertThrows(ModelException.class, () -> entitiesModel()
				.setCompatibilityMode(CompatibilityMode.VERSION_8_3_10)
				.add(entity("Catalog"))
				.add(entity("Items").setParentName("Catalog").setLocalityId(1L))
				.build());
		// Only the unresolved child is reported, because the global Catalog it names is not
		// accepted as a parent inside locality 1.
		assertTrue(missing.getMessage().endsWith(": Items"), missing.getMessage());
	}

	@Test
	void findsEntitiesByNameAndLocality() {
		EntitiesModel model = model();

		assertTrue(model.hasEntity("Catalog", null));
		assertTrue(model.hasEntity("Catalog", 1L));
		assertFalse(model.hasEntity("Document", 1L));
		assertFalse(model.hasEntity("Unknown", null));

		// asList keeps the set's iteration order, so the global Catalog is expected first and the
		// local one second.
		ImmutableList<Entity> byName = model.getEntitiesByName("Catalog").asList();
		assertEquals(2, byName.size());
		assertTrue(byName.get(0).isGlobal());
		assertEquals(Long.valueOf(1L), byName.get(1).getLocalityId());
		assertTrue(model.getEntitiesByName("Unknown").isEmpty());

		// Only local schemas are searched, so the global Catalog is left out, and a name that
		// exists only globally gives an empty result.
		Entity local = Iterables.getOnlyElement(model.getEntitiesByNameInLocalSchemas("Catalog"));
		assertEquals(Long.valueOf(1L), local.getLocalityId());
		assertTrue(model.getEntitiesByNameInLocalSchemas("Document").isEmpty());
		assertTrue(model.getEntitiesByNameInLocalSchemas("Unknown").isEmpty());
	}

	@Test
	void listsNestedEntitiesOfThisModelOnly() {
		EntitiesModel model = model();

		assertEquals(ImmutableList.of(global(model, "Items")),
				model.getNestedEntities(global(model, "Catalog")));
		assertTrue(model.getNestedEntities(global(model, "Document")).isEmpty());

		// A second call to model() builds a distinct model, so its Catalog is foreign here and the
		// lookup is refused with IllegalArgumentException.
		Entity foreign = global(model(), "Catalog");
		assertThrows(IllegalArgumentException.class, () -> model.getNestedEntities(foreign));
	}

	@Test
	void givesReferenceCodes() {
		EntitiesModel model = model();

		assertEquals(ImmutableMap.of("Catalog", 10, "Document", 20), model.getRefCodeMap());
		assertEquals(20, model.getRefCode("Document"));
		assertEquals(10, model.getRefCodeForEntity(global(model, "Catalog")));
		// Items has no reference code in the fixture, and getRefCode is expected to throw
		// NullPointerException rather than return a default.
		assertThrows(NullPointerException.class, () -> model.getRefCode("Items"));
		Entity foreign = global(model(), "Catalog");
		assertThrows(IllegalArgumentException.class, () -> model.getRefCodeForEntity(foreign));
	}
}
