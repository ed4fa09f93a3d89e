// Stand-in for the maker's library top.obnora.repository, which is not available: one page of rows.
package top.obnora.repository;

import java.util.List;

import lombok.Getter;

@Getter
public class PaginationData<T> {
  private final List<T> data;
  private final int page;
  private final int size;

  public PaginationData(List<T> data, int page, int size) {
    this.data = data;
    this.page = page;
    this.size = size;
  }
}
