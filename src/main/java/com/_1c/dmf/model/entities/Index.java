package com._1c.dmf.model.entities;

import com._1c.dmf.model.ModelException;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Индекс.
 */
public class Index {

    private final Entity entity;
    private final String name;
    private final ImmutableList<Attribute> attributes;
    private final ImmutableList<Attribute> nonKeyAttributes;
    private final boolean unique;
    private final boolean clustered;
    private final boolean key;
    private final boolean additional;

    private Index(Entity entity,
                  String name,
                  ImmutableList<Attribute> attributes,
                  ImmutableList<Attribute> nonKeyAttributes,
                  boolean unique,
                  boolean clustered,
                  boolean key,
                  boolean additional) {
        Preconditions.checkNotNull(entity, "entity must not be null");
        Preconditions.checkNotNull(name, "name must not be null");
        Preconditions.checkNotNull(attributes, "attributes must not be null");
        Preconditions.checkNotNull(nonKeyAttributes, "attributes must not be null");
        // Key attributes must be non-empty; nonKeyAttributes may be empty.
        Preconditions.checkArgument(!attributes.isEmpty(), "attributes must not be empty");
        this.entity = entity;
        this.name = name;
        this.key = key;
        this.attributes = attributes;
        this.nonKeyAttributes = nonKeyAttributes;
        this.unique = unique;
        this.clustered = clustered;
        this.additional = additional;
    }

    /**
     * @return сущность
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * @return наименование индекса
     */
    public String getName() {
        return name;
    }

    /**
     * @return список реквизитов индекса
     */
    public List<Attribute> getAttributes() {
        return attributes;
    }

    /**
     * @return список реквизитов, включаемых в индекс
     */
    public List<Attribute> getNonKeyAttributes() {
        return nonKeyAttributes;
    }

    /**
     * @return {@literal true}, если индекс уникальный, {@literal false} в
     * противном случае.
     */
    public boolean isUnique() {
        return unique;
    }

    /**
     * @return {@literal true}, если индекс кластеризованный, {@literal false}
     * в противном случае.
     */
    public boolean isClustered() {
        return clustered;
    }

    /**
     * @return {@literal true}, если индекс первичный, {@literal false} в
     * противном случае.
     */
    public boolean isKey() {
        return key;
    }

    /**
     * @return {@literal true}, если индекс является дополнительным,
     * {@literal false} в противном случае.
     */
    public boolean isAdditional() {
        return additional;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Строитель {@link Index}.
     */
    public static class IndexBuilder {

        private String name;
        /**
         * This default is empty, so build() without setAttributes fails the constructor's
         * non-empty check.
         */
        private List<String> attributes = ImmutableList.of();
        private List<String> nonKeyAttributes = ImmutableList.of();
        private boolean unique;
        private boolean clustered;
        private boolean key;
        private boolean additional;

        /**
         * Создает новый строитель индекса.
         *
         * @param name имя индекса
         * @return новый строитель
         */
        public static IndexBuilder index(String name) {
            return new IndexBuilder(name);
        }

        private IndexBuilder(String name) {
            Preconditions.checkNotNull(name, "name must not be null");
            this.name = name;
        }

        /**
         * Устанавливает список реквизитов индекса.
         *
         * @param attributes список имен реквизитов
         * @return этот строитель
         */
        public IndexBuilder setAttributes(String... attributes) {
            // Replaces any earlier list rather than appending. ImmutableList.copyOf throws
            // NullPointerException on a null name.
            this.attributes = ImmutableList.copyOf(attributes);
            return this;
        }

        /**
         * Устанавливает список реквизитов, включаемых в индекс.
         *
         * @param attributes список имен реквизитов
         * @return этот строитель
         */
        public IndexBuilder setNonKeyAttributes(String... attributes) {
        	// Replaces any earlier list; null names throw NullPointerException.
        	this.nonKeyAttributes = ImmutableList.copyOf(attributes);
        	return this;
        }
        
        /**
         * Указывает, является ли индекс уникальным.
         *
         * @param unique признак уникального индекса
         * @return этот строитель
         */
        public IndexBuilder setUnique(boolean unique) {
            this.unique = unique;
            return this;
        }

        /**
         * Указывает, является ли индекс кластеризованным.
         *
         * @param clustered признак кластеризованности
         * @return этот строитель
         */
        public IndexBuilder setClustered(boolean clustered) {
            this.clustered = clustered;
            return this;
        }

        /**
         * Указывает, является ли индекс первичным.
         *
         * @param key признак первичного индекса
         * @return этот строитель
         */
        public IndexBuilder setKey(boolean key) {
            this.key = key;
            return this;
        }

        /**
         * Указывает, является ли индекс дополнительным.
         *
         * @param additional признак дополнительного индекса
         * @return этот строитель
         */
        public IndexBuilder setAdditional(boolean additional) {
            this.additional = additional;
            return this;
        }

        /**
         * Returns the attribute names as given, not resolved against an entity.
         */
        public Iterable<String> getAttributes() {
            return attributes;
        }

        /**
         * Создает новый индекс на основе данных строителя.
         *
         * @param entity сущность
         * @return новый индекс
         */
        public Index build(Entity entity) {
            // Names are resolved in order. The first unknown name throws ModelException before any
            // Index is created.
            return new Index(entity, name,
                    ImmutableList.copyOf(attributes.stream().
                            map(attributeName -> getAttribute(entity, attributeName)).iterator()),
                    ImmutableList.copyOf(nonKeyAttributes.stream().map(attributeName -> getAttribute(entity, attributeName)).iterator()),
                    unique,
                    clustered,
                    key,
                    additional);
        }

        // Looks the attribute up in the entity first, then in its parent.
        private Attribute getAttribute(Entity entity, String attributeName) {
            // The entity's own attribute takes precedence over a parent attribute with the same
            // name.
            if (entity.hasAttribute(attributeName)) {
                return entity.getAttributeByName(attributeName);
            }
            // Only the direct parent is searched, not further ancestors.
            if (entity.hasParent() && entity.getParent().hasAttribute(attributeName)) {
                return entity.getParent().getAttributeByName(attributeName);
            }
            throw new ModelException(IMessagesList.Messages.entity_does_not_contain_attribute(entity, attributeName));
        }
    }
}
