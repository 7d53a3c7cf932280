/*
 * Gives callers read access to an adapter's backing list of entities.
 */
package ee.valmero.ui.adapters;

import ee.valmero.model.BaseEntity;

import java.util.List;

public interface PagedAdapter<T extends BaseEntity> {
    List<T> getDataSet();
}
