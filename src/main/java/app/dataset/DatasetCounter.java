/*
 * A single-method contract for reporting a dataset count, declared by CommonApplication.
 */
package app.dataset;

public interface DatasetCounter {
	int getDatasetCount();
}
