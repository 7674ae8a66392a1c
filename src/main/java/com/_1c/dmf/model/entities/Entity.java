package com._1c.dmf.model.entities;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Сущность.
 */
public class Entity {

	private final EntitiesModel model;
	private final String name;
	@Nullable
	private final Long localityId;
	@Nullable
	private final Entity parent;
	private final ImmutableList<Attribute> attributes;
	private final ImmutableList<Index> indexes;

	private Entity(EntitiesModel model, EntityBuilder builder, @Nullable Entity parent) {
		Preconditions.checkNotNull(model, "model must not be null");
		this.model = model;
		this.name = builder.name;
		this.localityId = builder.localityId;
		this.parent = parent;
		// Attributes come first: the indexes resolve their names against them.
		this.attributes = ImmutableList.copyOf(
				builder.attributes.stream().map(attribute -> attribute.build(this)).iterator());
		this.indexes = ImmutableList.copyOf(
				builder.indexes.stream().map(index -> index.build(this)).iterator());
	}

	/**
	 * @return модель сущностей
	 */
	public EntitiesModel getModel() {
		return model;
	}

	/**
	 * @return наименование сущности
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return идентификатор локальной схемы, или {@code null} для глобальной
	 *         схемы
	 */
	@Nullable
	public Long getLocalityId() {
		return localityId;
	}

	/**
	 * @return {@literal true}, если сущность находится в глобальной схеме
	 */
	public boolean isGlobal() {
		return localityId == null;
	}

	/**
	 * @return {@literal true}, если сущность вложена в другую
	 */
	public boolean hasParent() {
		return parent != null;
	}

	/**
	 * @return родительская сущность, или {@code null}, если ее нет
	 */
	@Nullable
	public Entity getParent() {
		return parent;
	}

	/**
	 * @return список индексов в порядке добавления
	 */
	public ImmutableList<Index> getIndexes() {
		return indexes;
	}

	/**
	 * @param attributeName
	 *            имя реквизита
	 * @return {@literal true}, если сущность содержит реквизит с указанным
	 *         именем
	 */
	public boolean hasAttribute(String attributeName) {
		return getAttributeByName(attributeName) != null;
	}

	/**
	 * @param attributeName
	 *            имя реквизита
	 * @return реквизит с указанным именем, или {@code null}, если его нет
	 */
	@Nullable
	public Attribute getAttributeByName(String attributeName) {
		for (Attribute attribute : attributes) {
			if (attribute.getName().equals(attributeName)) {
				return attribute;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Строитель {@link Entity}.
	 */
	public static class EntityBuilder {

		private final String name;
		@Nullable
		private String parentName;
		@Nullable
		private Long localityId;
		private final List<Attribute.AttributeBuilder> attributes = Lists.newArrayList();
		private final List<Index.IndexBuilder> indexes = Lists.newArrayList();

		/**
		 * Создает новый строитель сущности.
		 *
		 * @param name
		 *            имя сущности
		 * @return новый строитель
		 */
		public static EntityBuilder entity(String name) {
			return new EntityBuilder(name);
		}

		private EntityBuilder(String name) {
			Preconditions.checkNotNull(name, "name must not be null");
			this.name = name;
		}

		/**
		 * Устанавливает имя родительской сущности.
		 *
		 * @param parentName
		 *            имя родительской сущности
		 * @return этот строитель
		 */
		public EntityBuilder setParentName(String parentName) {
			this.parentName = parentName;
			return this;
		}

		/**
		 * Устанавливает идентификатор локальной схемы.
		 *
		 * @param localityId
		 *            идентификатор локальной схемы, или {@code null} для
		 *            глобальной схемы
		 * @return этот строитель
		 */
		public EntityBuilder setLocalityId(@Nullable Long localityId) {
			this.localityId = localityId;
			return this;
		}

		/**
		 * Добавляет реквизит в сущность.
		 *
		 * @param attribute
		 *            строитель реквизита
		 * @return этот строитель
		 */
		public EntityBuilder add(Attribute.AttributeBuilder attribute) {
			Preconditions.checkNotNull(attribute, "attribute must not be null");
			attributes.add(attribute);
			return this;
		}

		/**
		 * Добавляет индекс в сущность.
		 *
		 * @param index
		 *            строитель индекса
		 * @return этот строитель
		 */
		public EntityBuilder add(Index.IndexBuilder index) {
			Preconditions.checkNotNull(index, "index must not be null");
			indexes.add(index);
			return this;
		}

		/**
		 * @return имя родительской сущности, если оно задано
		 */
		public Optional<String> getParentName() {
			return Optional.ofNullable(parentName);
		}

		/**
		 * @return идентификатор локальной схемы, или {@code null} для
		 *         глобальной схемы
		 */
		@Nullable
		public Long getLocalityId() {
			return localityId;
		}

		/**
		 * Создает новую сущность на основе данных строителя.
		 *
		 * @param model
		 *            модель сущностей
		 * @param parent
		 *            родительская сущность, или {@code null}
		 * @return новая сущность
		 */
		public Entity build(EntitiesModel model, @Nullable Entity parent) {
			return new Entity(model, this, parent);
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
