// Stand-in for the maker's library top.obnora.repository, which is not available: a page request.
package top.obnora.repository;

import jakarta.validation.constraints.Min;

import lombok.Getter;
import lombok.Setter;

/**
 * Page (from 1) and size, bound from the query parameters page and size.
 */
@Getter
@Setter
public class PaginationForm {
  @Min(1)
  private int page = 1;

  @Min(1)
  private int size = 10;
}
