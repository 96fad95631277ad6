# Part of the Quartus stand-in (stubs/quartus): the Quartus Tcl commands that the IP Toolbench scripts call,
# doing the plain thing. As in Quartus, project <name> is <name>.qpf in the current directory listing its revisions,
# and a revision's assignments live in <revision>.qsf as set_global_assignment lines.
package provide ::quartus::project 1.0

set q_bindir [file dirname [file normalize [info script]]]

# The quartus.ini file Quartus reads: the one in the current directory, else the one beside the tools; "" for none.
proc get_ini_file {} {
   foreach ini [list [file join [pwd] quartus.ini] [file join $::q_bindir quartus.ini]] {
      if {[file isfile $ini]} { return $ini }
   }
   return ""
}

set q_revision ""
set q_assignments {}

proc q_need_project {} {
   if {$::q_revision eq ""} { error "No project is open" }
}

# Assignments that may hold several values (files, search paths); the others hold one.
proc q_multi {name} {
   expr {[string match *_FILE $name] || $name eq "SEARCH_PATH"}
}

proc q_write {} {
   set f [open $::q_revision.qsf w]
   puts $f "# Assignments of revision $::q_revision, written by the Quartus stand-in (stubs/quartus)"
   foreach a $::q_assignments { puts $f [list set_global_assignment -name [lindex $a 0] [lindex $a 1]] }
   close $f
}

proc project_new {name args} {
   set f [open $name.qpf w]
   puts $f "PROJECT_REVISION = \"$name\""
   close $f
   set ::q_revision $name
   set ::q_assignments {}
   q_write
}

proc get_project_revisions {name} {
   if {![file isfile $name.qpf]} { error "Project $name does not exist in [pwd]" }
   set f [open $name.qpf]
   set revisions {}
   foreach line [split [read $f] \n] {
      if {[regexp {^\s*PROJECT_REVISION\s*=\s*"(.*)"} $line - r]} { lappend revisions $r }
   }
   close $f
   if {[llength $revisions] == 0} { return [list $name] }
   return $revisions
}

proc project_open {name args} {
   set revision [lindex [get_project_revisions $name] 0]
   set i [lsearch -exact $args -revision]
   if {$i >= 0} { set revision [lindex $args [expr {$i + 1}]] }
   set ::q_revision $revision
   set ::q_assignments {}
   if {[file isfile $revision.qsf]} { uplevel #0 [list source $revision.qsf] }
}

proc set_global_assignment {option name value} {
   q_need_project
   set name [string toupper $name]
   if {![q_multi $name]} { remove_all_global_assignments -name $name }
   set a [list $name $value]
   if {[lsearch -exact $::q_assignments $a] < 0} { lappend ::q_assignments $a }
}

proc get_global_assignment {option name} {
   q_need_project
   foreach a $::q_assignments {
      if {[lindex $a 0] eq [string toupper $name]} { return [lindex $a 1] }
   }
   return ""
}

# A collection is a list of {section_id name value} elements.
proc get_all_global_assignments {option name} {
   q_need_project
   set collection {}
   foreach a $::q_assignments {
      if {[lindex $a 0] eq [string toupper $name]} { lappend collection [list "" [lindex $a 0] [lindex $a 1]] }
   }
   return $collection
}

proc foreach_in_collection {var collection body} {
   uplevel 1 [list foreach $var $collection $body]
}

proc remove_all_global_assignments {option name} {
   q_need_project
   set kept {}
   foreach a $::q_assignments {
      if {[lindex $a 0] ne [string toupper $name]} { lappend kept $a }
   }
   set ::q_assignments $kept
}

proc export_assignments {} {
   q_need_project
   q_write
}

proc project_close {} {
   q_need_project
   q_write
   set ::q_revision ""
}

proc set_acf_manager {args} {}

# The design files the open revision names, each checked to exist.
proc q_design_files {} {
   set files {}
   foreach a $::q_assignments {
      if {[lsearch -exact {VHDL_FILE VERILOG_FILE AHDL_FILE} [lindex $a 0]] >= 0} {
         if {![file isfile [lindex $a 1]]} { error "Can't find design file [lindex $a 1]" }
         lappend files [lindex $a 1]
      }
   }
   return $files
}

# Runs a tool's body as Quartus runs a tool: messages on stdout, its version banner line among the first, "Error: "
# lines and exit code 2 on an error.
proc q_tool {tool body} {
   puts "Info: Running Quartus II $tool (the Quartus stand-in of stubs/quartus)"
   puts "Info: Processing of Quartus II Software Version 8.0 Build 215 05/29/2008 SJ Full Version"
   if {[catch {uplevel #0 $body} message]} {
      puts "Error: $message"
      puts "Error: Quartus II $tool was unsuccessful. 1 error, 0 warnings"
      exit 2
   }
   puts "Info: Quartus II $tool was successful. 0 errors, 0 warnings"
}

# Writes a netlist file marked as the stand-in's output: its header names the revision, family and design files.
proc q_write_netlist {file comment what} {
   set f [open $file w]
   puts $f "$comment $file: $what of revision $::q_revision"
   puts $f "$comment written by the Quartus stand-in (stubs/quartus), not by Quartus II: it holds no logic."
   puts $f "$comment Family: [get_global_assignment -name FAMILY]"
   foreach d [q_design_files] { puts $f "$comment Design file: $d" }
   close $f
   puts "Info: Wrote $file"
}
