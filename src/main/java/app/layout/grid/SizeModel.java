package app.layout.grid;

/**
 * Gives the nodes of a graph their sizes in cells of a grid.
 */
interface SizeModel {
}
