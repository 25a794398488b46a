// Stand-in for the Cosmic platform's MetaCategory: the kinds of metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
