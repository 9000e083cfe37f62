package de.velvelor.base.entity;

import de.velvelor.base.compare.AbstractGenericPropertyComparator;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Base of all persistent entities, identified by a {@code Long} id.
 */
public abstract class AbstractEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Comparator<AbstractEntity> ID_COMPARATOR_ASC = new AbstractGenericPropertyComparator<AbstractEntity, Long>("Id", true) {

		@Override
		protected Long getPropertyValue(final AbstractEntity bean) {
			return bean.getId();
		}
	};

	public static final Comparator<AbstractEntity> ID_COMPARATOR_DESC = new AbstractGenericPropertyComparator<AbstractEntity, Long>("Id", false) {

		@Override
		protected Long getPropertyValue(final AbstractEntity bean) {
			return bean.getId();
		}
	};

	public abstract Long getId();

	public abstract void setId(Long id);

	/**
	 * Copies of one stored entity are equal: same class and same id. An entity
	 * without an id is equal only to itself.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass()) || (getId() == null)) {
			return false;
		}
		return getId().equals(((AbstractEntity) obj).getId());
	}

	@Override
	public int hashCode() {
		final Long id = getId();
		return (id == null) ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 * @return {@code true} if the entity is stored in the data base; virtual
	 *         entities (e.g. clusters) have negative ids
	 */
	public boolean isPersistent() {
		final Long id = getId();
		return (id != null) && (id.longValue() > 0);
	}
}
