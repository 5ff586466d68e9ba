package Sav.Processor;

import java.io.IOException;
import java.util.Observable;

/**
 * Кора, хранящаяся в файле сцеплений.
*/
public class Core extends Observable {
  /**
  * Корневой узел коры.
  */
  Node node;
  /**
  * Внешнее имя файла.
  */
  String path;
  /**
  * Можно ли изменять кору.
  */
  boolean modifiable = true;
  /**
  * Счетчик активностей.
  */
  int activity = 0;
  /**
  * Номер текущего шага изменений.
  */
  long state = 0;
  /**
   * Counter for observers; it is not used by the methods shown here.
   */
  int observation = 0;
  /**
  * Доступ к файлу.
  */
  AssociationFile aFile;

	/**
	 * Конструктор пустой корки (еще даже не в файле).
	 */
Core() {
  aFile = new AssociationFile();
  modifiable = aFile.modifiable;
  node = new Node(this);
}
/**
 * Открывает корку с данным внешним именем
 * и читает ее корневой узел.
 *
 * @param path Имя корки в системе.
 */
Core(String path, boolean local) throws IOException {
  super();
  this.path = path;
  aFile = new AssociationFile(path, local);
  modifiable = aFile.modifiable;
  node = new Node(this);
  // If open fails, the root node stays as built for an empty core.
  if (!aFile.open()) {
	return;
  }
  Int1 iSize = new Int1(0);
  // A count of -1 means children are not loaded yet; only the packed block is in memory.
  node.count = -1;
  try {
	node.block = aFile.read(0);
  } catch (IOException e) {
	aFile.close();
	throw e;
  }
  node.onset = PN.readSize(node.block, 0, iSize);
  node.size = iSize.value;
  node.address = 0;
}
/**
 * Увеличивает счетчик активности.
 */
synchronized void activate() {
  activity++;
}

	/**
	 * Сохраняет изменения и закрывает файл корки.
	 */
void close() throws IOException {
  reset();
  save();
  aFile.close();
  // A core that was never given a file address keeps its in-memory node.
  if (node.address < 0) {
	return;
  }
  if (node.count > 0) {
	node.descendant = null;
	node.posterity = null;
	node.count = -1;
  }
  // The root is replaced by a 4-byte stub holding only its address, so it reloads on next access.
  node.block = new byte[4];
  node.onset = 0;
  node.size = PN.writeAddress(node.address, node.block, 0);
  node.address = -1;
  node.changed = false;
}
/**
 * Уменьшает счетчик активности.
 */
synchronized void deactivate() {
  activity--;
}
/**
 * Удаление корки.
 *
 * @return true при успехе.
 */
boolean delete() throws IOException {
  reset();
  aFile.close();
  if (!aFile.delete()) {
	return false;
  }
  if (node.count > 0) {
	node.descendant = null;
	node.posterity = null;
  }
  node.count = 0;
  node.block = null;
  node.onset = 0;
  node.size = 0;
  node.address = -1;
  node.changed = false;
  return true;
}
/**
 * Оповещает и отключает наблюдателей, сбрасывает состояние.
 */
void reset() {
  setChanged();
  notifyObservers();
  deleteObservers();
  state = 0;
}
/**
 * Отменяет несохраненные изменения корки.
 */
void restore() throws IOException {
  if (!node.changed) {
	return;
  }
  reset();
  if (node.count > 0) {
	node.descendant = null;
	node.posterity = null;
	node.count = -1;
  }
  if (node.address < 0) {
	return;
  }
  node.block = new byte[4];
  node.onset = 0;
  node.size = PN.writeAddress(node.address, node.block, 0);
  node.address = -1;
  node.changed = false;
  aFile.restore();
}
/**
 * Сохраняет измененный узел; пустую корку удаляет.
 */
void save() throws IOException {
  if (!node.changed) {
	return;
  }
  // A core whose root has no entries is deleted rather than written.
  if (node.count == 0) {
	delete();
	return;
  }
  // Space is allocated only on the first save.
  if (node.address < 0) {
	node.address = aFile.alloc();
  }
  node.pack();
  node.save();
}
void setUp() {
  state++;
}
	/**
	 * Записывает корку в файл и освобождает загруженные узлы.
	 */
void store() throws IOException {
  save();
  reset();
  aFile.store();
  if (node.count > 0) {
	node.descendant = null;
	node.posterity = null;
	node.count = -1;
  }
}
}
