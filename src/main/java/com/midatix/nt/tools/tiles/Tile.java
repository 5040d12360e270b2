/*
 * Describes one rectangular tile of a page: page number, grid row and column, pixel size and
 * offset. Equality and hashing both rely on the package-visible hash field, which the constructor
 * leaves at 0. Code that fills in hash must therefore give equal hashes to tiles it wants treated
 * as equal.
 */
package com.midatix.nt.tools.tiles;

public final class Tile
{
  /**
   * Not final: changing it while the tile sits in a hash-based collection leaves the tile
   * unreachable there.
   */
  int hash;
  private final int offsetX;
  private final int offsetY;
  private final int page;
  private final int row;
  private final int column;
  private final int width;
  private final int height;

  public Tile(int page, int row, int column, int width, int height, int offsetX, int offsetY) {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.page = page;
    this.row = row;
    this.column = column;
    this.width = width;
    this.height = height;
  }

  public final int getPage() {
    return this.page;
  }

  public final int getColumn() {
    return this.column;
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getRow() {
    return this.row;
  }

  public final int getHeight() {
    return this.height;
  }

  public final int getOffsetX() {
    return this.offsetX;
  }

  public final int getOffsetY() {
    return this.offsetY;
  }

  public final boolean equals(Object other) {
    boolean isEqual = false;
    if ((other instanceof Tile)) {
      Tile tile = (Tile)other;
      // The offsets are not compared, so two tiles that differ only in offsetX or offsetY are
      // equal.
      isEqual = (this.hash == tile.hash)&&
                (this.page == tile.page )&&
                (this.row == tile.row)&&
                (this.column == tile.column)&&
                (this.width == tile.width)&&
                (this.height == tile.height);
    }
    return isEqual;
  }

  public final int hashCode() {
    return this.hash;
  }

  public final String toString() {
    // The output leaves out the offsets and the hash, so two unequal tiles can print the same.
    return "Tile(" + this.page + ", " + this.row + ", " + this.column + ", " + this.width + ", " + this.height + ")";
  }


}
