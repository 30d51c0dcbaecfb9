/*
 * Wraps one JDBC connection to a MySQL server whose address and credentials are fixed at
 * construction. open must succeed before either query overload is used, since both read con. Each
 * query returns a ResultSet even for updates, and executeSQLFile feeds a script through query one
 * statement at a time.
 */
package lib.cysavik.sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class MySQL {
	private String Host;
	private int Port;
	private String Username;
	private String Password;
	private String Database;
	
	/**
	 * Null until open succeeds, so earlier queries throw a NullPointerException; close does not
	 * reset it.
	 */
	private Connection con = null;
	
	public MySQL(String host, int port, String database, String username, String password){
		this.Host = host;
		this.Port = port;
		this.Database = database;
		this.Username = username;
		this.Password = password;
	}
	
	public boolean checklib(){
		try{
			Class.forName("com.mysql.jdbc.Driver");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public boolean open(){
		try{
			Class.forName("com.mysql.jdbc.Driver");
			con = DriverManager.getConnection("jdbc:mysql://" + Host + ":" + Port
					+ "/" + Database, Username, Password);
			return true;
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean close(){
		if(con == null){
			return false;
		}
		
		try{
			con.close();
			return true;
		} catch (SQLException e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean isOpen(){
		if(con == null){
			return false;
		}
		
		try{
			// Waits up to 10 seconds; a closed connection gives false.
			return con.isValid(10);
		} catch(SQLException e){
			return false;
		}
	}
	
	// Statements without a result set yield a single row holding the update count; closing the result set closes its statement
	public ResultSet query(String sql) throws SQLException{
		Statement query = con.createStatement();
		query.closeOnCompletion();
		
		if(query.execute(sql)){
			return query.getResultSet();
		} else {
			int res = query.getUpdateCount();
			query.close();
			// An UPDATE touching 3 rows runs SELECT 3, so the caller reads 3 from the only row.
			return query("SELECT " + res);
		}
	}
	
	// As query(sql), with each ? of sql bound to the next of params
	public ResultSet query(String sql, Object... params) throws SQLException{
		// A call with no params resolves to query(String), as Java prefers the non-varargs
		// overload.
		PreparedStatement query = con.prepareStatement(sql);
		query.closeOnCompletion();
		for(int i = 0; i < params.length; ++i){
			query.setObject(i + 1, params[i]);
		}
		
		if(query.execute()){
			return query.getResultSet();
		} else {
			int res = query.getUpdateCount();
			query.close();
			return query("SELECT " + res);
		}
	}
	
	// Runs each ';'-terminated statement of the file, stopping at the first one that returns no rows
	public boolean executeSQLFile(File fileToRunSQLFrom) throws IOException, SQLException{
		if(!fileToRunSQLFrom.isFile()){
			return false;
		}
		
		BufferedReader in = new BufferedReader(new FileReader(fileToRunSQLFrom));
		try{
			String statement = "";
			String line;
			while((line = in.readLine()) != null){
				statement = statement + line;
				// Lines are joined by a space and run once a ';' appears, so text after the last
				// ';' is never run.
				if(statement.contains(";")){
					try(ResultSet rs = query(statement)){
						if(!rs.next()){
							return false;
						}
					}
					statement = "";
				} else {
					statement = statement + " ";
				}
			}
		} finally {
			// Runs even on the early return above.
			in.close();
		}
		
		return true;
	}
}
