/*
 * Base type for preference entities, each copyable through xclone.
 */
package de.velvelor.preference.entity;

abstract public class AbstractPref {

	abstract public <T extends AbstractPref> T xclone();

}
