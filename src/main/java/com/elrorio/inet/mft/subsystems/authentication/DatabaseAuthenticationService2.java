/*
 * Checks logins against a configured SQL query, run through a pooled JDBC DataSource, either
 * directly through authenticate or as a filter for AccountGroupRequest events on the service's
 * EventContext. processRequest runs the query and takes the account, or builds one from a template
 * using the returned row. It then checks that the account is enabled and unexpired, posts the
 * credentials, verifies the client address, resolves the groups and stores account and groups on
 * the request. actualStart attaches the filter and actualStop detaches it, so requests reach it
 * only between those calls. Log messages, error texts and parameter names come from the static
 * strings table.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.inet.AccountGroupRequest;
import com.elrorio.inet.RequestFilter;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.AccountDisabledException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.AccountTemplateRequest2;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.mft.GroupNotFoundException;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.AccountCreationException;
import com.elrorio.inet.mft.subsystems.ReplacerFactory;
import com.elrorio.inet.mft.AccountCredentialsRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DatabaseAuthenticationService2
		extends AbstractService<EventContext>
		implements AuthenticationService,
				          RequestFilter {
	
	/**
	 * createStatement compares callableMarker with authMethod to choose a callable or a plain
	 * prepared statement; loginKey and passwordKey name the two bound query parameters.
	 */
	public static final String defaultQuery = decode(prepareChars(""));
	public static final String callableMarker = decode(prepareChars(""));
	private static final String loginKey = decode(prepareChars(""));
	private static final String passwordKey = decode(prepareChars(""));
	
	private final String url;
	private final String username;
	private final String password;
	private final String query;
	private final String authMethod;
	private final String templateName;
	private final Hasher hasher;
	private final DataSource dataSource;
	private final Logger logger;
	
	/**
	 * authMethod, templateName and hasher may be null: a null authMethod gives a prepared
	 * statement, a null templateName turns off account auto-creation, and a null hasher sends the
	 * password unchanged.
	 */
	public DatabaseAuthenticationService2(String url, String username, String password, String query, String authMethod, String templateName, Hasher hasher) throws Exception {
		Assert.isValidString(url);
		this.url = url;
		Assert.notNull(username);
		this.username = username;
		Assert.notNull(password);
		this.password = password;
		this.dataSource = new PooledDataSourceFactory(this.url, this.username, this.password).create();
		Assert.isValidString(query);
		this.query = query;
		this.authMethod = authMethod;
		this.templateName = templateName;
		this.hasher = hasher;
		this.logger = Logger.getLogger(strings[23]);
		logCreated();
	}
	
	/**
	 * Login succeeds only if the query returns at least one row. AuthenticationException and its
	 * subtypes pass through unchanged, and any other failure is wrapped in one.
	 */
	public void authenticate(Credentials credentials) throws AuthenticationException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			connection = openConnection();
			statement = createStatement(connection, credentials.getLogin(), credentials.getPassword());
			resultSet = statement.executeQuery();
			
			if (!resultSet.next()) {
				throw new InvalidCredentialsException();
			}
		} catch (AuthenticationException e) {
			throw e;
		} catch (Exception e) {
			throw new AuthenticationException(e);
		} finally {
			// Runs on every path, including when openConnection or createStatement failed and
			// later handles are still null.
			DBTools.close(resultSet, statement, connection);
		}
	}
	
	/**
	 * Reads the login from the request's name, the password from its display name, the auto-create
	 * switch from isRecursive and the client host from its path.
	 */
	public boolean processRequest(AccountGroupRequest request, EventContext context) throws Request.RequestException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			connection = openConnection();
			
			String id = request.getName();
			String password = request.getDisplayName();
			
			statement = createStatement(connection, id, password);
			resultSet = statement.executeQuery();
			
			if (!resultSet.next()) {
				throw new AuthenticationException();
			}
			
			// Accounts are created only when the request asks for it and a template name was
			// configured.
			boolean autoCreate = request.isRecursive() && this.templateName != null;
			// The result set is still on the first row here, which toColumnMap needs when an
			// account is built.
			Account account = findOrCreateAccount(id, password, resultSet, autoCreate);
			
			checkAccountActive(account);
			postAccountEvent(account, password);
			account.verifyAddress(InetAddress.getByName(request.getPath()));
			
			Collection<Group> groups = resolveGroups(account);
			request.setAccountAndGroups(account, groups);
			
			return true;
		} catch (AuthenticationException e) {
			throw new Request.RequestException(request, strings[16]);
		} catch (AccountDisabledException e) {
			throw new Request.RequestException(request, strings[17]);
		} catch (GroupNotFoundException e) {
			throw new Request.RequestException(request, strings[19]);
		} catch (AccountCreationException e) {
			throw new Request.RequestException(request, strings[18]);
		} catch (Exception e) {
			logFailure(e);
			throw new Request.RequestException(request, e.getMessage());
		} finally {
			DBTools.close(resultSet, statement, connection);
		}
	}
	
	@Override
	public String toString() {
		// The password is left out of the text; url, username, query, authMethod and templateName
		// are quoted.
		return strings[11] + url + '\'' +
			       strings[8] + username + '\'' +
			       strings[15] + strings[13] + query + '\'' +
			       strings[12] + authMethod + '\'' +
			       strings[14] + templateName + '\'' +
			       strings[9] + hasher +
			       strings[10] + dataSource +
			       strings[7] + super.toString();
	}
	
	@Override
	protected void actualStart() throws Exception {
		logStart();
		attachListener();
	}
	
	@Override
	protected void actualStop() {
		detachListener();
		logStop();
	}
	
	@Override
	protected void actualDispose() {
		logDispose();
	}
	
	/**
	 * Registers this filter with the context for AccountGroupRequest, which is how processRequest
	 * gets called.
	 */
	protected void attachListener() {
		context.attach(this, AccountGroupRequest.class);
	}
	
	protected void detachListener() {
		context.detach(this, AccountGroupRequest.class);
	}
	
	/**
	 * Locks on the data source so callers get connections one at a time. After a first
	 * SQLException it logs at FINE and tries exactly once more; a second failure propagates to the
	 * caller.
	 */
	private Connection openConnection() throws SQLException {
		synchronized (dataSource) {
			try {
				return dataSource.getConnection();
			} catch (SQLException e) {
				logger.log(Level.FINE, strings[20], e);
				return dataSource.getConnection();
			}
		}
	}
	
	/**
	 * The hash is made from the login and the raw password, so the query compares against stored
	 * hashes, while findOrCreateAccount and postAccountEvent still get the raw password.
	 */
	private PreparedStatement createStatement(Connection connection, String username, String password) throws SQLException {
		if (hasher != null) {
			password = hasher.createHash(username, password);
		}
		
		ParameterBinder binder = new ParameterBinder();
		binder.add(new NameValueParameter(loginKey, username));
		binder.add(new NameValueParameter(passwordKey, password));
		
		return callableMarker.equals(authMethod) ?
				       binder.prepareCall(query, connection) :
				       binder.prepareStatement(query, connection);
	}
	
	/**
	 * An existing account is returned whatever autoCreate says. When there is none and autoCreate
	 * is false, the error text is built from the id. Otherwise the template builds the account,
	 * with placeholders filled from the context name, the id and the row's columns, and an
	 * AccountEvent announces it.
	 */
	private Account findOrCreateAccount(String id, String password, ResultSet resultSet, boolean autoCreate) throws Exception {
		AccountRequest3 accountRequest = new AccountRequest3(id);
		Account account = context.post(accountRequest).getAccount();
		
		if (account != null) return account;
		if (!autoCreate) throw new Exception(String.format(strings[6], id));
		
		AccountTemplateRequest2 templateRequest = new AccountTemplateRequest2(templateName);
		AccountTemplate template = context.post(templateRequest).getTemplate();
		
		Map<String, String> columnMap = toColumnMap(resultSet);
		String rootFolder = context.getName();
		UnaryFunction<String, String> replacements = ReplacerFactory.replaceWithMap(rootFolder, id, columnMap);
		Account newAccount = template.createAccount(id, password, replacements);
		
		AccountEvent event = new AccountEvent(context, newAccount);
		event.dispatch();
		
		return newAccount;
	}
	
	/**
	 * JDBC columns are numbered from 1. Columns with a null name or a null value are skipped and
	 * logged at FINE. Each kept column is stored under two keys, one from each key generator; when
	 * both give the same key the second put rewrites the same value. For example, three columns
	 * with one null value give at most four entries.
	 */
	private Map<String, String> toColumnMap(ResultSet resultSet) throws Exception {
		ResultSetMetaData meta = resultSet.getMetaData();
		UnaryFunction<String, String> primaryKeyGenerator = ReplacerFactory.backslashToSlash();
		UnaryFunction<String, String> secondaryKeyGenerator = ReplacerFactory.slashSubstituter();
		
		Map<String, String> results = CollectionTools.newMap();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String columnName = meta.getColumnName(i);
			if (columnName == null) {
				logNullColumn(i);
				continue;
			}
			
			Object columnValue = resultSet.getObject(i);
			if (columnValue == null) {
				logNullValue(columnName);
				continue;
			}
			
			results.put(primaryKeyGenerator.evaluate(columnName), columnValue.toString());
			results.put(secondaryKeyGenerator.evaluate(columnName), columnValue.toString());
		}
		
		return results;
	}
	
	private void checkAccountActive(Account account) throws Exception {
		// Disabled or expired accounts are both refused with the same message.
		if (!account.isEnabled() || account.isExpired()) {
			throw new Exception(strings[5]);
		}
	}
	
	private void postAccountEvent(Account account, String password) throws Request.RequestException {
		AccountCredentialsRequest request = new AccountCredentialsRequest(account, password);
		this.context.post(request);
	}
	
	/**
	 * Group ids that resolve to null are skipped silently, so the list can be shorter than
	 * account.getGroups(). The linked list keeps the account's group order.
	 */
	private Collection<Group> resolveGroups(Account account) throws Request.RequestException {
		List<Group> groupList = CollectionTools.newLinkedList();
		for (String groupId : account.getGroups()) {
			GroupRequest groupRequest = new GroupRequest(groupId);
			Group resolved = context.post(groupRequest).getGroup();
			if (resolved != null) {
				groupList.add(resolved);
			}
		}
		return groupList;
	}
	
	/**
	 * Each log helper checks the level before formatting, so no message is built when that level
	 * is off.
	 */
	private void logCreated() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, strings[21]);
		}
	}
	
	private void logStart() {
		if (logger.isLoggable(Level.INFO)) {
			String message = String.format(strings[22], context.getName());
			logger.log(Level.INFO, message);
		}
		if (logger.isLoggable(Level.CONFIG)) {
			// At CONFIG the full toString goes to the log, including url and username.
			logger.log(Level.CONFIG, toString());
		}
	}
	
	private void logStop() {
		if (logger.isLoggable(Level.INFO)) {
			String message = String.format(strings[1], context.getName());
			logger.log(Level.INFO, message);
		}
	}
	
	private void logDispose() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, strings[2]);
		}
	}
	
	private void logNullColumn(int index) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, String.format(strings[0], index));
		}
	}
	
	private void logNullValue(String column) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, String.format(strings[4], column));
		}
	}
	
	private void logFailure(Exception e) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, strings[3], e);
		}
	}
	
	// Reverses the position-dependent XOR encoding of the string constants.
	private static String decode(char[] chars) {
		// Each char is XORed in place with one of five keys, chosen by its index modulo 5; for
		// example index 7 uses the case-2 key.
		for (int j = 0; j < chars.length; j++) {
			char c = chars[j];
			switch (j % 5) {
				case 0: chars[j] = (char) (c ^ 0x39); break;
				case 1: chars[j] = (char) (c ^ 0x31); break;
				case 2: chars[j] = (char) (c ^ 0x1B); break;
				case 3: chars[j] = (char) (c ^ 0x6F); break;
				default: chars[j] = (char) (c ^ 0x0F); break;
			}
		}
		// Interning makes equal results share one instance.
		return new String(chars).intern();
	}
	
	/**
	 * For a one-character input the character gets an extra XOR with 0x0F before decode runs.
	 */
	private static char[] prepareChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x0F);
		}
		return chars;
	}
	
	/**
	 * Fixed positions in this table are used by logging, exception messages, toString and the
	 * logger name.
	 */
	private static final String[] strings;
	
	static {
		// The size must cover the highest index used, 23, which is the logger name read in the
		// constructor.
		String[] values = new String[24];
		values[0] = decode(prepareChars(""));
		values[1] = decode(prepareChars(""));
		values[2] = decode(prepareChars(""));
		values[3] = decode(prepareChars(""));
		values[4] = decode(prepareChars(""));
		values[5] = decode(prepareChars(""));
		values[6] = decode(prepareChars(""));
		values[7] = decode(prepareChars(""));
		values[8] = decode(prepareChars(""));
		values[9] = decode(prepareChars(""));
		values[10] = decode(prepareChars(""));
		values[11] = decode(prepareChars(""));
		values[12] = decode(prepareChars(""));
		values[13] = decode(prepareChars(""));
		values[14] = decode(prepareChars(""));
		values[15] = decode(prepareChars(""));
		values[16] = decode(prepareChars(""));
		values[17] = decode(prepareChars(""));
		values[18] = decode(prepareChars(""));
		values[19] = decode(prepareChars(""));
		values[20] = decode(prepareChars(""));
		values[21] = decode(prepareChars(""));
		values[22] = decode(prepareChars(""));
		values[23] = decode(prepareChars(""));
		strings = values;
	}
}
