package Sav.Processor;

/**
 * Содержит номер сцепления.
*/
public class Connecter {
  /**
  * Номер указанного сцепления.
  */
  int connection;

  /**
  * Конструктор по номеру сцепления.
  */
  public Connecter(int connection) {
    // The number is checked before it is stored, so an invalid connection never gets a Connecter.
    Association.testConnection(connection);
  	this.connection = connection;
  }

  /**
  * Возвращает код данного коннектера.
  */
public int code() {
  return connection;
}

}
