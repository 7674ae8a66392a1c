package com._1c.dmf.model.entities;

import com._1c.dmf.model.ModelException;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Модель сущностей.
 */
public class EntitiesModel extends AbstractSet<Entity> {

	private final CompatibilityMode compatibilityMode;
	private final boolean additionalIndexesUsage;
	private final ImmutableMap<String, Integer> refCodes;
	private final ImmutableList<Entity> entities;
	private final ImmutableMap<String, Entity> entitiesInGlobalSchemaIndex;
	private final ImmutableTable<String, Long, Entity> entitiesInLocalSchemasIndex;
	private final ImmutableListMultimap<Entity, Entity> nestedEntitiesMap;

	// Builds parents before their nested entities; fails if no builder is ready on a pass.
	private static Collection<Entity> buildEntities(EntitiesModel model,
			Iterable<Entity.EntityBuilder> builders) {
		// Keyed by name and locality, so a parent is looked up only in its child's locality. A
		// second builder with the same name and locality replaces the first entity in this table.
		HashBasedTable<String, Long, Entity> table = HashBasedTable.create();
		Set<Entity.EntityBuilder> notBuilt = Sets.newHashSet(builders);
		while (!notBuilt.isEmpty()) {
			// Copied out of the live filter view, because both the table and notBuilt change
			// during the pass.
			Set<Entity.EntityBuilder> readyToBuild = Sets.newHashSet(Sets.filter(
					notBuilt,
					input -> !input.getParentName().isPresent()
							|| table.contains(input.getParentName().get(),
									notNullLocalityId(input.getLocalityId()))));
			// Nothing is ready when every remaining builder names a parent that never appears in
			// its locality. This covers a cycle as well as a missing parent, and the message lists
			// all remaining builders.
			if (readyToBuild.isEmpty()) {
				throw new ModelException(
						IMessagesList.Messages.entities_model_contains_cycles(Joiner.on(", ")
								.join(notBuilt)));
			}
			for (Entity.EntityBuilder builder : readyToBuild) {
				Entity parent =
						builder.getParentName().isPresent()
								? table.get(
										builder.getParentName().get(),
										notNullLocalityId(builder
												.getLocalityId()))
								: null;
				// The model is still under construction here. Only compatibilityMode and
				// additionalIndexesUsage are assigned; entities, refCodes and the indexes are
				// still unset.
				Entity entity = builder.build(model, parent);
				table.put(entity.getName(),
						notNullLocalityId(builder.getLocalityId()), entity);
			}
			notBuilt.removeAll(readyToBuild);
		}
		return table.values();
	}
	
	/**
	 * A null locality maps to Long.MIN_VALUE, so global entities share one table column. A local
	 * schema must not use Long.MIN_VALUE as its id.
	 */
	private static long notNullLocalityId(@Nullable Long localityId) {
		return localityId == null ? Long.MIN_VALUE : localityId;
	}

	private EntitiesModel(CompatibilityMode compatibilityMode,
			boolean additionalIndexesUsage,
			Iterable<Entity.EntityBuilder> entities,
			Map<String, Integer> refCodes) {
				
		Preconditions.checkNotNull(compatibilityMode, "compatibilityMode must not be null");
		Preconditions.checkNotNull(entities, "entities must not be null");
		Preconditions.checkNotNull(refCodes, "refCodes must not be null");

		this.compatibilityMode = compatibilityMode;
		this.additionalIndexesUsage = additionalIndexesUsage;
		// buildEntities receives this before refCodes and the indexes are assigned.
		this.entities = ImmutableList.copyOf(buildEntities(this, entities));
		this.refCodes = ImmutableMap.copyOf(refCodes);
		
		ImmutableMap.Builder<String, Entity> entitiesInGlobalSchemaIndex = ImmutableMap.builder();
		ImmutableTable.Builder<String, Long, Entity> entitiesInLocalSchemasIndex = ImmutableTable.builder();
		for (Entity entity : this.entities) {
			if (entity.isGlobal()) {
				entitiesInGlobalSchemaIndex.put(entity.getName(), entity);
			} else {
				// ImmutableTable rejects null keys, so a non-global entity must have a locality
				// id.
				entitiesInLocalSchemasIndex.put(entity.getName(), entity.getLocalityId(), entity);
			}
		}
		// Guava's builders throw IllegalArgumentException on duplicates: two global entities with
		// one name, or two local ones with the same name and locality.
		this.entitiesInGlobalSchemaIndex = entitiesInGlobalSchemaIndex.build();
		this.entitiesInLocalSchemasIndex = entitiesInLocalSchemasIndex.build();
		
		ImmutableListMultimap.Builder<Entity, Entity> nestedEntitiesMap = ImmutableListMultimap.builder();
		for (Entity entity : this.entities) {
			if (entity.hasParent()) {
				// Each parent's nested list keeps the order of this.entities.
				nestedEntitiesMap.put(entity.getParent(), entity);
			}
		}
		this.nestedEntitiesMap = nestedEntitiesMap.build();
	}

	/**
	 * @return ассоциацию кодов ссылок
	 */
	public ImmutableMap<String, Integer> getRefCodeMap() {
		return refCodes;
	}

	/**
	 * @param refEntityName
	 *            наименование сущности
	 * @return код ссылок на заданную сущность
	 */
	public int getRefCode(String refEntityName) {
		// A name with no code makes get return null, and unboxing it throws NullPointerException.
		return refCodes.get(refEntityName);
	}

	/**
	 * @param entity
	 *            сущность
	 * @return код ссылок на заданную сущность
	 */
	public int getRefCodeForEntity(Entity entity) {
		Preconditions.checkNotNull(entity, "entity must not be null");
		// Identity check, so an equal entity from another model is rejected.
		Preconditions.checkArgument(entity.getModel() == this,
				"Entity \"%s\" must refer to this model", entity);
		return refCodes.get(entity.getName());
	}
	
	/**
	 * Проверяет, содержит ли {@link EntitiesModel} сущность с указанным именем.
	 * 
	 * @param name
	 *            имя сущности
	 * @param localityId
	 *            идентификатор локальной схемы, или {@code null}, если проверяется
	 *            наличие в глобальной схеме
	 * @return {@code true}, если {@link EntitiesModel} содержит сущность с
	 *         указанным именем и идентификатором локальной схемы, {@code false} иначе
	 */
	public boolean hasEntity(String name, @Nullable Long localityId) {
		// A null locality searches only the global index, never the local ones.
		return localityId == null
				? entitiesInGlobalSchemaIndex.containsKey(name)
				: entitiesInLocalSchemasIndex.contains(name, localityId);
	}
	
	/**
	 * Ищет сущности по имени.
	 * 
	 * @param name
	 *            имя сущности
	 * @return множество сущностей с указанным именем
	 */
	public ImmutableSet<Entity> getEntitiesByName(String name) {
		ImmutableSet.Builder<Entity> result = ImmutableSet.builder();
		// The global entity comes first, then local ones; an unknown name gives an empty set.
		Entity inGlobal = entitiesInGlobalSchemaIndex.get(name);
		if (inGlobal != null) {
			result.add(inGlobal);
		}
		result.addAll(entitiesInLocalSchemasIndex.row(name).values());
		return result.build();
	}
	
	/**
	 * Ищет сущности во всех локальных схемах по имени.
	 * 
	 * @param name
	 *            имя сущности
	 * @return коллекция сущностей с указанным именем, но в разных локальных
	 *         схемах
	 */
	public ImmutableCollection<Entity> getEntitiesByNameInLocalSchemas(String name) {
		// An unknown name yields an empty row, hence an empty collection.
		return entitiesInLocalSchemasIndex.row(name).values();
	}
	
	/**
	 * Equality and hash come from AbstractSet, so compatibility mode and ref codes are ignored
	 * when comparing models.
	 */
	@Override
	public Iterator<Entity> iterator() {
		return entities.iterator();
	}

	@Override
	public int size() {
		return entities.size();
	}
	
	/**
	 * @return режим совместимости
	 */
	public CompatibilityMode getCompatibilityMode() {
		return compatibilityMode;
	}
	
	/**
	 * @return {@literal true}, если есть поддержка дополнительных индексов
	 */
	public boolean isAdditionalIndexesUsage() {
		return additionalIndexesUsage;
	}
	
	/**
	 * Возвращает сущности, которые являются вложенными для заданной сущности.
	 * 
	 * @param entity
	 *            сущность
	 * @return список вложенных сущностей
	 */
	public ImmutableList<Entity> getNestedEntities(Entity entity) {
		Preconditions.checkNotNull(entity, "entity must no be null");
		Preconditions.checkArgument(entity.getModel() == this, "Entity \"%s\" must refer to this model", entity);
		// An entity without nested entities gets an empty list, never null.
		return nestedEntitiesMap.get(entity);
	}

	/**
	 * Строитель {@link EntitiesModel}.
	 */
	public static class EntitiesModelBuilder {

		private CompatibilityMode compatibilityMode;
		private boolean additionalIndexesUsage;
		/**
		 * getEntities exposes this list itself, so changes made through it reach build().
		 */
		private List<Entity.EntityBuilder> entities = Lists.newArrayList();
		private List<RefCode> refCodes = Lists.newArrayList();

		/**
		 * @return новый строитель модели сущностей
		 */
		public static EntitiesModelBuilder entitiesModel() {
			return new EntitiesModelBuilder();
		}

		/**
		 * Устанавливает режим совместимости.
		 *
		 * @param compatibilityMode
		 *            режим совместимости
		 * @return этот строитель
		 */
		public EntitiesModelBuilder setCompatibilityMode(
				CompatibilityMode compatibilityMode) {
			this.compatibilityMode = compatibilityMode;
			return this;
		}

		/**
		 * Устанавливает признак поддержки дополнительных индексов.
		 *
		 * @param supportAdditionalIndexes
		 *            признак поддержки дополнительных индексов
		 * @return этот строитель
		 */
		public EntitiesModelBuilder setAdditionalIndexesUsage(
				boolean supportAdditionalIndexes) {
			this.additionalIndexesUsage = supportAdditionalIndexes;
			return this;
		}

		/**
		 * Добавляет сущность в модель сущностей.
		 *
		 * @param entity
		 *            строитель сущности
		 * @return этот строитель
		 */
		public EntitiesModelBuilder add(Entity.EntityBuilder entity) {
			Preconditions.checkNotNull(entity, "entity must not be null");
			entities.add(entity);
			return this;
		}

		/**
		 * Добавляет код ссылок в модель сущностей.
		 *
		 * @param refCode
		 *            код ссылок
		 * @return этот строитель
		 */
		public EntitiesModelBuilder add(RefCode refCode) {
			Preconditions.checkNotNull(refCode, "refCode must not be null");
			refCodes.add(refCode);
			return this;
		}

		/**
		 * @return список добавленных строителей сущностей
		 */
		public List<Entity.EntityBuilder> getEntities() {
			return entities;
		}
		
		/**
		 * @return новая модель сущностей
		 */
		public EntitiesModel build() {
			// An unset compatibility mode stays null and fails the constructor's checkNotNull.
			return new EntitiesModel(compatibilityMode,
					additionalIndexesUsage, entities, refCodesAsMap());
		}

		private Map<String, Integer> refCodesAsMap() {
			Map<String, Integer> result = Maps.newHashMap();
			for (RefCode refCode : refCodes) {
				// For a repeated entity name, the later code overwrites the earlier one.
				result.put(refCode.refEntityName, refCode.refCode);
			}
			return result;
		}

		/**
		 * Код ссылок на сущность.
		 */
		public static class RefCode {
			private final String refEntityName;
			private final int refCode;

			/**
			 * Создает новый код ссылок.
			 *
			 * @param refEntityName
			 *            наименование сущности
			 * @param refCode
			 *            код ссылок
			 * @return новый код ссылок
			 */
			public static RefCode refCode(String refEntityName, int refCode) {
				return new RefCode(refEntityName, refCode);
			}

			private RefCode(String refEntityName, int refCode) {
				Preconditions.checkNotNull(refEntityName, "refEntityName must not be null");
				this.refEntityName = refEntityName;
				this.refCode = refCode;
			}
		}
	}

}
